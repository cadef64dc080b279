/*
 * Replays a call to either ListItemKt.SingleLineListItem or EnumEntriesKt.ShoppingCartItem with
 * the arguments captured at construction, so Compose can run it as a recomposition lambda. The two
 * constructors fix classId at 0 or 1. The shared fields are named after the list-item branch, so
 * in branch 1 modifier holds the context, iconRight the DrawResult, content the cart item and
 * paddings the click callback. invoke ignores the incoming change value and passes the stored
 * flags with bit 0 set.
 */
package ru.drarilix.common.ui;

import androidx.compose.foundation.layout.PaddingValues;
import androidx.compose.runtime.ComposerImpl;
import androidx.compose.runtime.Updater;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.draw.DrawResult;

import kotlin.Unit;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.belrorex.database.DbModel$ShoppingCartItem;

/**
 * Recomposition lambda shared by several composables; {@link #classId} selects which one is re-invoked.
 */
public final class SingleLineListItemLambda extends Lambda implements Function2 {
    public final int classId;
    public final Object modifier;
    /**
     * Needs no cast in invoke, since both branches pass it on as a Function2.
     */
    public final Function2 iconLeft;
    public final Object iconRight;
    /**
     * Kept as primitives and passed through unchanged by both branches.
     */
    public final boolean isSelectable;
    public final boolean isSelected;
    public final Object paddings;
    public final Object content;
    public final int changed;
    public final int defaultFlags;

    public SingleLineListItemLambda(Modifier modifier, Function2 iconLeft, Function2 iconRight, boolean isSelectable,
            boolean isSelected, PaddingValues paddings, Function2 content, int changed, int defaultFlags) {
        super(2);
        this.classId = 0;
        this.modifier = modifier;
        this.iconLeft = iconLeft;
        this.iconRight = iconRight;
        this.isSelectable = isSelectable;
        this.isSelected = isSelected;
        this.paddings = paddings;
        this.content = content;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    /**
     * The only constructor that gives classId 1, so only its instances reach the default branch of
     * invoke.
     */
    public SingleLineListItemLambda(DrariLixContext context, DrawResult result, DbModel$ShoppingCartItem item,
            boolean isSelectable, boolean isSelected, Function0 onClick, Function2 iconLeft, int changed,
            int defaultFlags) {
        super(2);
        this.classId = 1;
        this.modifier = context;
        this.iconRight = result;
        this.content = item;
        this.isSelectable = isSelectable;
        this.isSelected = isSelected;
        this.paddings = onClick;
        this.iconLeft = iconLeft;
        this.changed = changed;
        this.defaultFlags = defaultFlags;
    }

    @Override
    public final Object invoke(Object composerArg, Object changedArg) {
        switch (classId) {
            case 0: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                // The change value is unboxed and dropped; e.g. a stored changed of 4 is sent as 5
                // through updateChangedFlags, while defaultFlags passes unchanged.
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                PaddingValues values = (PaddingValues) paddings;
                Function2 contentFunction = (Function2) content;
                ListItemKt.SingleLineListItem((Modifier) modifier, iconLeft, (Function2) iconRight,
                        isSelectable, isSelected, values, contentFunction, composer, changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
            default: {
                ComposerImpl composer = (ComposerImpl) composerArg;
                ((Number) changedArg).intValue();
                int changedFlags = Updater.updateChangedFlags(changed | 1);
                // paddings holds the click callback in this branch, as set by the second
                // constructor.
                Function0 onClick = (Function0) paddings;
                Function2 leftIcon = iconLeft;
                EnumEntriesKt.ShoppingCartItem((DrariLixContext) modifier, (DrawResult) iconRight,
                        (DbModel$ShoppingCartItem) content, isSelectable, isSelected, onClick, leftIcon, composer,
                        changedFlags, defaultFlags);
                return Unit.INSTANCE;
            }
        }
    }
}
