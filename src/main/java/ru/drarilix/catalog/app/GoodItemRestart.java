/*
 * Captures the arguments of one good-item composable and replays that call when invoked with a
 * Composer. classId, fixed at construction, picks the layout: 0 calls GridGoodItemKt.GridGoodItem,
 * and any other value calls GridGoodItemKt.ListGoodItem. Both calls get the same stored item,
 * image-size state, cart entry and callbacks. The changed argument given to invoke is not used;
 * the flags come from the stored changed value.
 */
package ru.drarilix.catalog.app;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.belrorex.database.DbModel;

/**
 * Перезапуск компоновки элемента товара: 0 - плитка, иначе - строка списка
 */
public final class GoodItemRestart extends Lambda implements Function2 {
    public final int classId;
    public final DrariLixContext contextDrariLix;
    public final DbModel.ItemInfo itemInfo;
    public final MutableState stateSizeImage;
    public final DbModel.ShoppingCartItem itemInCart;
    public final Function2 onSetShoppingCart;
    public final Function0 onClicked;
    public final int changed;

    public GoodItemRestart(DrariLixContext contextDrariLix, DbModel.ItemInfo itemInfo,
            MutableState stateSizeImage, DbModel.ShoppingCartItem itemInCart, Function2 onSetShoppingCart,
            Function0 onClicked, int changed, int classId) {
        super(2);
        this.classId = classId;
        this.contextDrariLix = contextDrariLix;
        this.itemInfo = itemInfo;
        this.stateSizeImage = stateSizeImage;
        this.itemInCart = itemInCart;
        this.onSetShoppingCart = onSetShoppingCart;
        this.onClicked = onClicked;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object composer, Object changedArg) {
        // Every classId other than 0 falls through to the list layout, including negative values,
        // so 1 and 5 both produce ListGoodItem.
        switch (classId) {
            case 0:
                {
                    // For example, a stored changed of 6 becomes 7 before updateChangedFlags
                    // adjusts it. Both branches compute their flags the same way.
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    GridGoodItemKt.GridGoodItem(contextDrariLix, itemInfo, stateSizeImage, itemInCart, onSetShoppingCart,
                            onClicked, (Composer) composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    GridGoodItemKt.ListGoodItem(contextDrariLix, itemInfo, stateSizeImage, itemInCart, onSetShoppingCart,
                            onClicked, (Composer) composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }
}
