package androidx.work.impl.model

import android.view.View

/**
 * The app's view holder of the 5.5 sale/order client tab (layout order_client_55), which
 * SaleOrderClient fills and SaleOrderClientBinding55 reads under the name WorkSpecDao_Impl (the
 * library's WorkSpecDao_Impl stays). The fields keep the order of the constructor: the root
 * ScrollView, the three send buttons, the two texts and the widgets client, contract, discount,
 * date, firm, passable, price type and storage.
 */
class AppWorkSpecDao_Impl(
    @JvmField val __db: View,
    @JvmField val __insertionAdapterOfWorkSpec: View,
    @JvmField val __preparedStmtOfDelete: View,
    @JvmField val __preparedStmtOfSetState: View,
    @JvmField val __preparedStmtOfSetCancelledState: View,
    @JvmField val __preparedStmtOfIncrementPeriodCount: View,
    @JvmField val __preparedStmtOfSetOutput: View,
    @JvmField val __preparedStmtOfSetLastEnqueueTime: View,
    @JvmField val __preparedStmtOfIncrementWorkSpecRunAttemptCount: View,
    @JvmField val __preparedStmtOfResetWorkSpecRunAttemptCount: View,
    @JvmField val __preparedStmtOfResetWorkSpecNextScheduleTimeOverride: View,
    @JvmField val __preparedStmtOfMarkWorkSpecScheduled: View,
    @JvmField val __preparedStmtOfResetScheduledState: View,
    @JvmField val __preparedStmtOfSetStopReason: View
)
