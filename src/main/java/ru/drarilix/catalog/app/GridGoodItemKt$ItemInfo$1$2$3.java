/*
 * Draws the shopping-cart icon that shows whether an item is in the cart, with three variants
 * chosen by classId and the isInCart flag captured at construction. Each invoke takes the Composer
 * and the changed flags from its two arguments, then either skips the group or emits an icon.
 * Variant 0 swaps both the icon and its color. Variant 1 delegates to the segmented-button default
 * icon. Any other classId keeps the add-to-cart icon and changes only its tint.
 */
package ru.drarilix.catalog.app;

import androidx.compose.material.icons.Icons;
import androidx.compose.material.icons.filled.AddShoppingCartKt;
import androidx.compose.material.icons.filled.ShoppingCartKt;
import androidx.compose.material3.ColorScheme;
import androidx.compose.material3.ColorSchemeKt;
import androidx.compose.material3.IconKt;
import androidx.compose.material3.SegmentedButtonDefaults;
import androidx.compose.runtime.Composer;
import androidx.compose.ui.graphics.vector.ImageVector;
import androidx.compose.ui.res.StringResources_androidKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

import ru.drarilix.catalog.huawei.R;

/**
 * Иконки признака "товар в корзине"; вариант выбирается по classId
 */
public final class GridGoodItemKt$ItemInfo$1$2$3 extends Lambda implements Function2 {
    public final int classId;
    public final boolean isInCart;

    public GridGoodItemKt$ItemInfo$1$2$3(int classId, boolean isInCart) {
        super(2);
        this.classId = classId;
        this.isInCart = isInCart;
    }

    @Override
    public final Object invoke(Object o, Object o1) {
        Composer composer = (Composer) o;
        // The second argument must be a Number; its int value is tested against a mask before
        // anything is drawn.
        int changed = ((Number) o1).intValue();
        switch (classId) {
            case 0:
                {
                    // When the masked flags equal 2 and the composer reports skipping, nothing is
                    // emitted and the composer jumps to the end of the group.
                    if ((changed & 0xb) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else if (isInCart) {
                        // Each branch opens its own replaceable group with a distinct key, so
                        // flipping isInCart replaces the group instead of reusing the other
                        // branch's slots.
                        composer.startReplaceableGroup(1882911826);
                        // Both icons use the put_to_cart string as the content description. The
                        // in-cart icon takes the tertiary color from LocalColorScheme, and the
                        // other icon takes onPrimaryContainer.
                        IconKt.Icon_ww6aTOc(ShoppingCartKt.getShoppingCart(Icons.Filled.INSTANCE),
                                StringResources_androidKt.stringResource(R.string.put_to_cart, composer, 0),
                                null, ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).tertiary,
                                composer, 0, 4);
                        composer.endReplaceableGroup();
                    } else {
                        composer.startReplaceableGroup(1882912112);
                        IconKt.Icon_ww6aTOc(AddShoppingCartKt.getAddShoppingCart(Icons.Filled.INSTANCE),
                                StringResources_androidKt.stringResource(R.string.put_to_cart, composer, 0),
                                null, ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).onPrimaryContainer,
                                composer, 0, 4);
                        composer.endReplaceableGroup();
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    // This variant tests the flags with mask 3 instead of 0xb.
                    if ((changed & 3) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        // Passes isInCart as the active state, so the segmented-button icon
                        // follows cart membership.
                        SegmentedButtonDefaults.INSTANCE.Icon(isInCart, null, null, composer, 3072, 6);
                    }
                    return Unit.INSTANCE;
                }
            default:
                {
                    if ((changed & 0xb) == 2 && composer.getSkipping()) {
                        composer.skipToGroupEnd();
                    } else {
                        ImageVector addShoppingCart = AddShoppingCartKt.getAddShoppingCart(Icons.Filled.INSTANCE);
                        String description = StringResources_androidKt.stringResource(R.string.put_to_cart,
                                composer, 0);
                        long tint;
                        // Only the tint depends on isInCart: tertiary when the item is in the
                        // cart, onSurface otherwise. The single endReplaceableGroup after the if
                        // closes whichever group was started.
                        if (isInCart) {
                            composer.startReplaceableGroup(1162786803);
                            tint = ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).tertiary;
                        } else {
                            composer.startReplaceableGroup(1162786843);
                            tint = ((ColorScheme) composer.consume(ColorSchemeKt.LocalColorScheme)).onSurface;
                        }
                        composer.endReplaceableGroup();
                        IconKt.Icon_ww6aTOc(addShoppingCart, description, null, tint, composer, 0, 4);
                    }
                    return Unit.INSTANCE;
                }
        }
    }
}
