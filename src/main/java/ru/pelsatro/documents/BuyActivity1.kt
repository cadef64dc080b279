/*
 * Back-press callback whose action is picked by classId. It can hide the order item on a
 * BuyActivity, or on a SaleOrderActivity for any id above 3. It can also call a function with this
 * callback, let a FragmentManagerImpl pop its back stack, or pop a NavHostController.
 */
package ru.pelsatro.documents

import androidx.activity.OnBackPressedCallback
import androidx.compose.ui.window.`DialogWrapper$2`
import androidx.fragment.app.FragmentManagerImpl
import androidx.navigation.NavHostController

import ru.pelsatro.documents.saleorder.SaleOrderActivity

internal class BuyActivity1 private constructor(private val classId: Int, private val target: Any?, enabled: Boolean) : OnBackPressedCallback(enabled) {

    /**
     * Starts disabled, so back presses reach it only after a caller enables it.
     */
    internal constructor(classId: Int, target: Any) : this(classId, target, false)

    /**
     * Always uses the function branch (id 1) with the given enabled state.
     */
    internal constructor(z: Boolean, o: `DialogWrapper$2`) : this(1, o, z)

    override fun handleOnBackPressed() {
        when (classId) {
            0 -> (target as BuyActivity).hideOrderItem()
            1 -> (target as Function1<Any?, *>).invoke(this)
            2 -> {
                val impl = target as FragmentManagerImpl
                // Pending actions run before the choice. If the manager's own callback is
                // disabled, the press goes to its dispatcher instead of popping.
                impl.execPendingActions(true)
                if (impl.mOnBackPressedCallback.isEnabled) {
                    impl.popBackStackImmediate()
                } else {
                    impl.mOnBackPressedDispatcher.onBackPressed()
                }
            }
            3 -> (target as NavHostController).popBackStack()
            else -> (target as SaleOrderActivity).hideOrderItem()
        }
    }
}
