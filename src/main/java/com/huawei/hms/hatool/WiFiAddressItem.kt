package com.huawei.hms.hatool

import android.content.DialogInterface
import android.view.View
import ru.drarilix.print.io.WiFiInterfaceSettingsActivity
import com.huawei.hms.opendevice.m

/** The address row of the Wi-Fi printer settings (the port row is opendevice.m). */
class WiFiAddressItem(
    private val activity: WiFiInterfaceSettingsActivity,
    private val onDismiss: DialogInterface.OnDismissListener
) : WiFiInterfaceSettingsActivity.ViewItem {
    override fun getView(): View? = m.rowView(activity, ru.drarilix.catalog.huawei.R.string.wifiAddress, activity.address)

    override fun onClick() = m.editDialog(activity, onDismiss, activity.address, false, 1)
}
