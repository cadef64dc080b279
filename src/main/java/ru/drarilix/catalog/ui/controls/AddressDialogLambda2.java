/*
 * Compose content lambda that draws a dialog's confirm TextButton, choosing by classId between two
 * branches that differ only in group key, the int passed to the click handler and the button
 * content. Each call either skips, or opens a replaceable group, takes the click handler from the
 * composition slot, closes the group and emits the button. The handler is rebuilt only on first
 * composition or when a different onDismiss instance arrives, so TextButton gets the same
 * Function0 across recompositions.
 */
package ru.drarilix.catalog.ui.controls;

import androidx.compose.material3.CardKt;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.MutableState;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import ru.drarilix.catalog.app.profile.ComposableSingletons$AddProfileDialogKt;
import ru.drarilix.common.ui.CalculatorKt$Calculator$1$2$4$5$1;

// Кнопка подтверждения: classId == 0 - диалог адреса, иначе - диалог профиля.
// По нажатию вызывает onDismiss с текущим значением.
public final class AddressDialogLambda2 extends Lambda implements Function2 {
    /**
     * Fixed at construction; 0 selects the first branch and any other value the default branch.
     */
    public final int classId;
    public final Function1 onDismiss;
    /**
     * Passed to the click handler together with onDismiss, but not part of the remember key.
     */
    public final MutableState valueDelegate;

    public AddressDialogLambda2(Function1 onDismiss, MutableState valueDelegate, int classId) {
        // Arity 2 matches Function2: the composer and the change flags.
        super(2);
        this.classId = classId;
        this.onDismiss = onDismiss;
        this.valueDelegate = valueDelegate;
    }

    @Override
    public final Object invoke(Object composerObj, Object changedObj) {
        switch (classId) {
            case 0:
                {
                    ComposerImpl composer = (ComposerImpl) composerObj;
                    // Reuses the previous output when the masked change flags equal 2 and the
                    // composer allows skipping.
                    if ((((Number) changedObj).intValue() & 0xb) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        composer.startReplaceableGroup(-1760750799);
                        Function1 dismiss = onDismiss;
                        boolean changedInstance = composer.changedInstance(dismiss);
                        Object remembered = composer.rememberedValue();
                        // Empty marks a slot with nothing remembered yet, so the first composition
                        // always builds the handler.
                        if (changedInstance || remembered == Composer$Companion.Empty) {
                            remembered = new CalculatorKt$Calculator$1$2$4$5$1(dismiss, valueDelegate, 4);
                            composer.updateRememberedValue(remembered);
                        }
                        Function0 onClick = (Function0) remembered;
                        // Closes the replaceable group opened above; the two calls must stay
                        // paired.
                        composer.end(false);
                        CardKt.TextButton(onClick, null, false, null, null, null, null, null, null,
                                ComposableSingletons$AddressDialogKt.lambda_1, composer, 805306368, 510);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    ComposerImpl composer = (ComposerImpl) composerObj;
                    if ((((Number) changedObj).intValue() & 0xb) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        composer.startReplaceableGroup(1972872575);
                        Function1 dismiss = onDismiss;
                        boolean changedInstance = composer.changedInstance(dismiss);
                        Object remembered = composer.rememberedValue();
                        if (changedInstance || remembered == Composer$Companion.Empty) {
                            // Same as the first branch but with 2 instead of 4; classId 1, for
                            // example, lands here and gets content from the profile dialog
                            // singletons.
                            remembered = new CalculatorKt$Calculator$1$2$4$5$1(dismiss, valueDelegate, 2);
                            composer.updateRememberedValue(remembered);
                        }
                        Function0 onClick = (Function0) remembered;
                        composer.end(false);
                        CardKt.TextButton(onClick, null, false, null, null, null, null, null, null,
                                ComposableSingletons$AddProfileDialogKt.lambda_1, composer, 805306368, 510);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
