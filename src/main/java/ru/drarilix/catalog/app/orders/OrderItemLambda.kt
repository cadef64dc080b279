package ru.drarilix.catalog.app.orders

import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.Updater

import com.huawei.hms.opendevice.p

import kotlin.UnsignedKt
import kotlin.jvm.internal.Lambda

import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.database.DbModel.ShoppingCartItem

/**
 * The primary constructor is private so classId always matches the types invoke casts to: 0 for
 * the DrariLixContext form, 1 for the String form.
 */
class OrderItemLambda private constructor(
    val classId: Int,
    val contextDrariLix: Any?,
    val isInCart: Boolean,
    val item: Any?,
    val onNavigate: Function1<*, *>,
    val onPutToShoppingCart: Function<*>,
    val changed: Int
) : Lambda<Any?>(2),
    Function2<Any?, Any?, Any?> {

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
     * Argument order differs from the String form: item comes before isInCart, and
     * onPutToShoppingCart before onNavigate.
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

    /**
     * onPutToShoppingCart is cast to Function0 for classId 0 and Function1 otherwise, matching the
     * constructor that set it.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {

        when (classId) {
            0 -> {
                UnsignedKt.Item(
                    contextDrariLix as DrariLixContext,
                    item as ShoppingCartItem,
                    isInCart, onPutToShoppingCart as Function0<*>, onNavigate, (p1 as ComposerImpl),
                    Updater.updateChangedFlags(changed.or(1))
                )
            }
            else -> {
                p.OrderFields(
                    contextDrariLix as String, isInCart, item as String, onNavigate, onPutToShoppingCart as Function1<*, *>,
                    (p1 as ComposerImpl), Updater.updateChangedFlags(changed.or(1))
                )
            }
        }
        return Unit
    }
}
