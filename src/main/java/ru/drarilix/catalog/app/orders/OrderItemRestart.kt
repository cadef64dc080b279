/*
 * Holds the arguments of one of two composable calls and replays that call from invoke. Each
 * public constructor records the classId for its form, and invoke uses classId to choose the
 * target and to cast the stored fields back.
 */
package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.Composable

import com.huawei.hms.opendevice.p


import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel.ShoppingCartItem

/**
 * The primary constructor is private so classId always matches the types invoke casts to: 0 for
 * the DrariLixContext form, 1 for the String form.
 */
class OrderItemRestart private constructor(
    val classId: Int,
    val contextDrariLix: Any?,
    val isInCart: Boolean,
    val item: Any?,
    val onNavigate: Function1<*, *>,
    val onPutToShoppingCart: Function<*>,
    val changed: Int
) {

    /**
     * This is the String form, and invoke later calls onPutToShoppingCart as a (String) -> Unit.
     */
    constructor(
        contextDrariLix: String,
        isInCart: Boolean,
        item: String,
        onNavigate: Function1<*, *>,
        onPutToShoppingCart: Function1<*, *>,
        changed: Int
    ) : this(
        classId = 1,
        contextDrariLix = contextDrariLix,
        isInCart = isInCart,
        item = item,
        onNavigate = onNavigate,
        onPutToShoppingCart = onPutToShoppingCart,
        changed = changed
    )

    /**
     * The parameter order differs from the String form: item comes before isInCart, and
     * onPutToShoppingCart comes before onNavigate.
     */
    constructor(
        contextDrariLix: DrariLixContext,
        item: ShoppingCartItem,
        isInCart: Boolean,
        onPutToShoppingCart: Function0<*>,
        onNavigate: Function1<*, *>,
        changed: Int
    ) : this(
        classId = 0,
        contextDrariLix = contextDrariLix,
        isInCart = isInCart,
        item = item,
        onNavigate = onNavigate,
        onPutToShoppingCart = onPutToShoppingCart,
        changed = changed
    )

    @Suppress("UNCHECKED_CAST")
    @Composable
    operator fun invoke() {
        // The constructors set classId only to 0 or 1, so the else branch serves the String form.
        when (classId) {
            // The function-type casts check only arity, not parameter types, so onNavigate must
            // already take a Routing.Destination.
            0 -> Item(
                contextDrariLix as DrariLixContext,
                item as ShoppingCartItem,
                isInCart, onPutToShoppingCart as () -> Unit, onNavigate as (Routing.Destination) -> Unit
            )
            else -> p.OrderFields(
                contextDrariLix as String, isInCart, item as String, onNavigate as (String) -> Unit,
                onPutToShoppingCart as (String) -> Unit
            )
        }
    }
}
