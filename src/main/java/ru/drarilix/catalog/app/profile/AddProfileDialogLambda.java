/*
 * One two-argument function object whose behaviour is picked by classId and which wraps a single
 * function, onCompleted. Ids 0, 2 and 3 draw a text button inside a composition, remembering a
 * ProfileClickAction built around onCompleted as its click handler. Id 1 asks onCompleted for a
 * GridItemSpan and returns a new span with the same packed value. Id 4 calls onCompleted with true
 * and every other id with false. Callers must pass arguments that match the id, since each branch
 * casts them.
 */
package ru.drarilix.catalog.app.profile;

import androidx.compose.foundation.lazy.grid.GridItemSpan;
import androidx.compose.material3.CardKt;
import androidx.compose.runtime.Composer$Companion;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import ru.drarilix.catalog.ui.controls.ComposableSingletons$AddressFieldKt;

// Text buttons, a grid span and dialog click handlers, selected by classId
public final class AddProfileDialogLambda extends Lambda implements Function2 {
    /**
     * Fixed at construction; values outside 0 to 4 fall to the default branch.
     */
    public final int classId;
    /**
     * Used as the span function for id 1 and as the click or result callback for the other ids.
     */
    public final Function1 onCompleted;

    public AddProfileDialogLambda(int classId, Function1 onCompleted) {
        // The arity of 2 matches the two parameters of invoke.
        super(2);
        this.classId = classId;
        this.onCompleted = onCompleted;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        switch (classId) {
            case 0:
                {
                    ComposerImpl composer = (ComposerImpl) first;
                    // When the masked change flags from the second argument equal 2 and the
                    // composer allows skipping, the button is left as already composed; otherwise
                    // it is composed again.
                    if ((((Number) second).intValue() & 0xb) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        composer.startReplaceableGroup(1972872790);
                        // The remembered click object is rebuilt only when onCompleted is a
                        // different instance or nothing was stored yet, so recomposition keeps one
                        // stable handler that never calls an old callback.
                        boolean changed = composer.changedInstance(onCompleted);
                        Object onClick = composer.rememberedValue();
                        if (changed || onClick == Composer$Companion.Empty) {
                            onClick = new ProfileClickAction(6, onCompleted);
                            composer.updateRememberedValue(onClick);
                        }
                        // end(false) closes the group opened above; start and end must pair, or
                        // the composer's group structure breaks.
                        composer.end(false);
                        CardKt.TextButton((Function0) onClick, null, false, null, null, null, null, null, null,
                                ComposableSingletons$AddProfileDialogKt.lambda_2, composer, 805306368, 510);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // Grid item span taken from the wrapped span function
                    long packedValue = ((GridItemSpan) onCompleted.invoke(first)).packedValue;
                    // If onCompleted returns anything other than a GridItemSpan, the cast above
                    // throws ClassCastException.
                    return new GridItemSpan(packedValue);
                }
            case 2:
                {
                    // Same skip and remember steps as id 0, with its own group key, click action
                    // and button label.
                    ComposerImpl composer = (ComposerImpl) first;
                    if ((((Number) second).intValue() & 0xb) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        composer.startReplaceableGroup(253522808);
                        boolean changed = composer.changedInstance(onCompleted);
                        Object onClick = composer.rememberedValue();
                        if (changed || onClick == Composer$Companion.Empty) {
                            onClick = new ProfileClickAction(9, onCompleted);
                            composer.updateRememberedValue(onClick);
                        }
                        composer.end(false);
                        CardKt.TextButton((Function0) onClick, null, false, null, null, null, null, null, null,
                                ComposableSingletons$AddProfileDialogKt.lambda_9, composer, 805306368, 510);
                    }
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    // Same pattern again; here the label comes from the address field singletons.
                    ComposerImpl composer = (ComposerImpl) first;
                    if ((((Number) second).intValue() & 0xb) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        composer.startReplaceableGroup(-1438106645);
                        boolean changed = composer.changedInstance(onCompleted);
                        Object onClick = composer.rememberedValue();
                        if (changed || onClick == Composer$Companion.Empty) {
                            onClick = new ProfileClickAction(16, onCompleted);
                            composer.updateRememberedValue(onClick);
                        }
                        composer.end(false);
                        CardKt.TextButton((Function0) onClick, null, false, null, null, null, null, null, null,
                                ComposableSingletons$AddressFieldKt.lambda_4, composer, 805306368, 510);
                    }
                    return Unit.INSTANCE;
                }
            case 4:
                {
                    // Dialog button: confirmed
                    onCompleted.invoke(Boolean.TRUE);
                    return Unit.INSTANCE;
                }
            default:
                {
                    // Dialog button: declined
                    onCompleted.invoke(Boolean.FALSE);
                    return Unit.INSTANCE;
                }
        }
    }
}
