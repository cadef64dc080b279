// Library code moved out of UsbStreamReceiver.kt: broadcast branches of appcompat's menu wrapper,
// WorkManager's constraint tracker and the Huawei location / secure SDKs (crowdsourcing, NLP Wi-Fi
// scan, intent checks), which shared that receiver class. No registry serves those SDKs and nothing
// in the app registers these branches. Left out of the build.
package ru.drarilix.print.io

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.view.menu.BaseMenuWrapper
import androidx.work.impl.constraints.trackers.BroadcastReceiverConstraintTracker
import com.huawei.location.crowdsourcing.FB
import com.huawei.location.crowdsourcing.Vw
import com.huawei.location.crowdsourcing.dC
import com.huawei.location.lite.common.log.LogLocation
import com.huawei.location.nlp.constant.yn
import com.huawei.location.nlp.scan.wifi.`FB$yn`
import com.huawei.secure.android.common.activity.a
import com.huawei.secure.android.common.intent.SafeIntent
import java.nio.ByteBuffer
import java.nio.charset.Charset
import ru.drarilix.multiversion.gps.GPSReceiver

class UsbStreamReceiverLibrary(private val classId: Int, private val owner: Any) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (classId) {
            1 -> (owner as BaseMenuWrapper).onChange()
            3 -> {
                val safeIntent = SafeIntent(intent)
                val action = safeIntent.action
                when (action) {
                    ConnectivityManager.CONNECTIVITY_ACTION -> {
                        LogLocation.i("Recorder", "onReceive action=$action")
                        val netInfo = safeIntent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
                        if (netInfo != null) {
                            // Only a connected Wi-Fi network triggers message 0; other network
                            // types are ignored.
                            if (netInfo.isConnected && netInfo.type == ConnectivityManager.TYPE_WIFI) {
                                (owner as FB).Vw_2.obtainMessage(0).sendToTarget()
                            }
                        } else LogLocation.e("Recorder", "no EXTRA_NETWORK_INFO")
                    }
                    null -> {
                        LogLocation.e("Recorder", "get null action")
                    }
                    else -> {
                        LogLocation.e("Recorder", "receive unknown action,action:$action")
                    }
                }
            }
            5 -> {
                val safeIntent = SafeIntent(intent)
                val action = safeIntent.action
                if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION == action) {
                    var resultsUpdated = true
                    // EXTRA_RESULTS_UPDATED exists only from Android 6, so older versions treat
                    // every broadcast as new results.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        resultsUpdated = safeIntent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false)
                    }
                    LogLocation.d()
                    if (resultsUpdated) {
                        val messages = (owner as dC).Vw_2
                        // The message carries the receive time in milliseconds.
                        messages.obtainMessage(0, System.currentTimeMillis()).sendToTarget()
                    }
                } else if (action != null) {
                    LogLocation.e("WifiCollector", "receive unknown action,action:$action")
                } else {
                    LogLocation.e("WifiCollector", "get null action")
                }
            }
            6 -> {
                var hasIntentBomb = false
                // A null intent counts as malformed and is dropped.
                if (intent == null) {
                    a.`a$1`("IntentUtils", "intent is null")
                    hasIntentBomb = true
                } else {
                    if (intent is SafeIntent) {
                        if (!TextUtils.isEmpty("safe intent")) {
                            Log.i("SecurityComp10200303: " + "IntentUtils", a.a("safe intent", false))
                        }
                        hasIntentBomb = intent.hasIntentBomb()
                    } else {
                        try {
                            // Reading any extra forces the bundle to unparcel; a throw marks the
                            // intent as malformed.
                            intent.getStringExtra("ANYTHING")
                        } catch (e: Throwable) {
                            hasIntentBomb = true
                        }
                    }
                }
                if (hasIntentBomb) {
                    a.`a$1`("IntentUtils", "hasIntentBomb")
                }
                if (!hasIntentBomb) {
                    val safeIntent = SafeIntent(intent)
                    val loggingSubject = owner as com.huawei.location.nlp.scan.wifi.FB
                    if (loggingSubject.dC) {
                        return
                    }
                    if (loggingSubject.FB == null) {
                        LogLocation.e("WifiScanManager", "onReceiveWifi, wifiScanLister is null")
                        return
                    }
                    val action = safeIntent.action
                    if (TextUtils.isEmpty(action) || WifiManager.SCAN_RESULTS_AVAILABLE_ACTION != action) {
                        LogLocation.e("WifiScanManager", "onReceiveWifi, action is invalid")
                        return
                    }
                    // Set before handling so only the first valid scan broadcast is processed;
                    // later ones return early.
                    loggingSubject.dC = true
                    val wiFiManager = loggingSubject.yn_2 as WifiManager?
                    var message = "onReceiveWifi, WiFiManager is null"
                    // message is updated at each step, so the log names the last step reached: no
                    // manager, an exception, or an empty list.
                    run scan@{
                        if (wiFiManager == null) {
                            return@scan
                        }
                        message = "onReceiveWifi, remoteException"
                        val wifiListResult = try {
                            wiFiManager.scanResults
                        } catch (remoteException: Exception) {
                            return@scan
                        }
                        if (!wifiListResult.isEmpty()) {
                            (loggingSubject.FB as `FB$yn`).yn(wifiListResult)
                            // Success returns here and skips the failure report below.
                            return
                        }
                        message = "onReceiveWifi, wifi scan result is null"
                    }
                    // any failure is reported to the scan listener
                    LogLocation.e("WifiScanManager", message)
                    val scanListenerInner = loggingSubject.FB as `FB$yn`
                    yn.yn(10000)
                    scanListenerInner.onFail()
                }
            }
            4 -> {
                val safeIntent = SafeIntent(intent)
                val action = safeIntent.action
                if ("android.intent.action.SIM_STATE_CHANGED" == action) {
                    LogLocation.d()
                    (owner as Vw).G3.obtainMessage(2).sendToTarget()
                } else if (action == null) {
                    LogLocation.e("Crowdsourcing", "get null action")
                } else {
                    LogLocation.e("Crowdsourcing", "receive unknown action,action:$action")
                }
            }
            2 -> (owner as BroadcastReceiverConstraintTracker).onBroadcastReceive(intent!!)
        }
    }
}
