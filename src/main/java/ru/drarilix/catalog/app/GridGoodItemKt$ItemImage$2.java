/*
 * Stores four Object arguments and a changed value for one of five composable calls, and runs the
 * call that classId selects when invoked with a Composer. Each branch casts the fields to its own
 * types, so a field's meaning depends on classId. In branch 2, for example, contextDrariLix holds
 * a Request.Builder and shape holds the Router, while in the default branch good holds a
 * ShoppingCartItem array. A value of the wrong type for its branch throws ClassCastException when
 * invoke runs, not at construction.
 */
package ru.drarilix.catalog.app;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.MutableState;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.runtime.internal.ComposableLambdaImpl;
import androidx.compose.ui.graphics.Shape;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Lambda;

import okhttp3.Request;

import ru.drarilix.catalog.ui.controls.SearchSuggestionsState;
import ru.drarilix.multiversion.dbobjects.Good;
import ru.drarilix.multiversion.documents.DrariLixContext;
import ru.belrorex.database.DbModel;

/**
 * Общий класс перезапуска компоновки нескольких функций; ветка выбирается по classId
 */
public final class GridGoodItemKt$ItemImage$2 extends Lambda implements Function2 {
    public final int classId;
    public final Object contextDrariLix;
    public final Object good;
    public final Object shape;
    public final Object stateSizeImage;
    public final int changed;

    public GridGoodItemKt$ItemImage$2(Object contextDrariLix, Object good, Object shape, Object stateSizeImage,
            int changed, int classId) {
        super(2);
        this.classId = classId;
        this.contextDrariLix = contextDrariLix;
        this.good = good;
        this.shape = shape;
        this.stateSizeImage = stateSizeImage;
        this.changed = changed;
    }

    @Override
    public final Object invoke(Object o, Object changedArg) {
        Composer composer = (Composer) o;
        // 0 is GridGoodItemKt.ItemImage, 1 invokes a ComposableLambdaImpl held in contextDrariLix,
        // 2 is TopBar, and 3 is ShoppingCartKt.ItemImage. Any other value, such as 4, reaches
        // ShoppingCartItems.
        switch (classId) {
            case 0:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    GridGoodItemKt.ItemImage((DrariLixContext) contextDrariLix, (Good) good, (Shape) shape,
                            (MutableState) stateSizeImage, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // Here the 1 is ORed into the result of updateChangedFlags instead of into
                    // changed before the call. The other three fields become the lambda's
                    // arguments.
                    int flags = RecomposeScopeImplKt.updateChangedFlags(changed) | 1;
                    ((ComposableLambdaImpl) contextDrariLix).invoke(good, shape, stateSizeImage, composer, flags);
                    return Unit.INSTANCE;
                }
            case 2:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    TopBarKt._access$TopBar((Request.Builder) contextDrariLix, (SearchSuggestionsState) good,
                            (MutableState) stateSizeImage, (Router) shape, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            case 3:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    // In this branch stateSizeImage holds a Function1 callback rather than a
                    // state.
                    ShoppingCartKt.ItemImage((DrariLixContext) contextDrariLix, (DbModel.ShoppingCartItem) good,
                            (Shape) shape, (Function1) stateSizeImage, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
            default:
                {
                    int updateChangedFlags = RecomposeScopeImplKt.updateChangedFlags(changed | 1);
                    // For this branch good must be a ShoppingCartItem array, shape a Function3,
                    // and stateSizeImage a Function1.
                    ShoppingCartKt.ShoppingCartItems((DrariLixContext) contextDrariLix, (DbModel.ShoppingCartItem[]) good,
                            (Function3) shape, (Function1) stateSizeImage, composer, updateChangedFlags);
                    return Unit.INSTANCE;
                }
        }
    }

    /**
     * Fixes classId at 2 and spreads TopBar arguments over ItemImage-named fields, with the
     * builder in contextDrariLix and the router in shape.
     */
    public GridGoodItemKt$ItemImage$2(Request.Builder builder, SearchSuggestionsState state,
            MutableState stateSizeImage, Router router, int changed) {
        super(2);
        this.classId = 2;
        this.contextDrariLix = builder;
        this.good = state;
        this.stateSizeImage = stateSizeImage;
        this.shape = router;
        this.changed = changed;
    }
}
