package ru.drarilix.common.ui;

import androidx.compose.material3.RadioButtonKt;
import androidx.compose.runtime.ComposerImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Trailing slot of a two-line list item: the optional right icon followed by a radio button when selectable.
 */
public final class TwoLineListItemRadioLambda extends Lambda implements Function2 {
    public final Function2 iconRight;
    public final boolean isSelectable;
    public final boolean isSelected;

    public TwoLineListItemRadioLambda(Function2 iconRight, boolean isSelectable, boolean isSelected) {
        super(2);
        this.iconRight = iconRight;
        this.isSelectable = isSelectable;
        this.isSelected = isSelected;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposerImpl composer = (ComposerImpl) composerArg;
        // When the flags report that nothing changed and the composer may skip, the slot keeps its
        // previous content and nothing is emitted.
        if ((((Number) changedArg).intValue() & 0xb) == 2 && composer.getSkipping()) {
            composer.skipToGroupEnd();
        } else {
            // This group around the optional icon is closed before the radio button. That way,
            // whether the icon is present or not does not change where the button sits in the
            // composition.
            composer.startReplaceableGroup(-1505943690);
            Function2 rightIcon = iconRight;
            if (rightIcon != null) {
                rightIcon.invoke(composer, 0);
            }
            composer.end(false);
            if (isSelectable) {
                // Drawn only when selectable, with no click handler of its own. isSelected is
                // passed straight through.
                RadioButtonKt.RadioButton(isSelected, null, null, false, null, null, composer, 48, 60);
            }
        }
        return Unit.INSTANCE;
    }
}
