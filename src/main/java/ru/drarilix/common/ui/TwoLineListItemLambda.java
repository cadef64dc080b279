package ru.drarilix.common.ui;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

/**
 * Re-invokes the two-line list item on recomposition.
 */
public final class TwoLineListItemLambda extends Lambda implements Function2 {
    /**
     * Captures every argument of TwoLineListItem so the same call can be repeated when its scope
     * recomposes.
     */
    public final Modifier modifier;
    public final Function2 iconLeft;
    public final boolean isSelectable;
    public final boolean isSelected;
    public final Function2 firstLine;
    public final Function2 secondLine;
    public final Function2 iconRight;
    public final PaddingValues paddings;
    public final float spacing;
    public final int changed;
    public final int defaultFlags;

    public TwoLineListItemLambda(Modifier modifier, Function2 iconLeft, boolean isSelectable, boolean isSelected,
            Function2 firstLine, Function2 secondLine, Function2 iconRight, PaddingValues paddings, float spacing,
            int changed, int defaultFlags) {
        super(2);
        this.modifier = modifier;
        this.iconLeft = iconLeft;
        this.isSelectable = isSelectable;
        this.isSelected = isSelected;
        this.firstLine = firstLine;
        this.secondLine = secondLine;
        this.iconRight = iconRight;
        this.paddings = paddings;
        this.spacing = spacing;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        ComposerImpl composer = (ComposerImpl) composerArg;
        ((Number) changedArg).intValue();
        // Setting the lowest bit forces the item to recompose. defaultFlags goes through
        // unchanged, so arguments the caller omitted keep their defaults.
        int changedFlags = Updater.updateChangedFlags(changed | 1);
        PaddingValues values = paddings;
        float itemSpacing = spacing;
        // The arguments must stay in this order: the two booleans come between iconLeft and
        // firstLine, unlike the constructor order of the other list item lambdas.
        ListItemKt.TwoLineListItem_eKw1uXw(modifier, iconLeft, isSelectable, isSelected, firstLine, secondLine,
                iconRight, values, itemSpacing, composer, changedFlags, defaultFlags);
        return Unit.INSTANCE;
    }
}
