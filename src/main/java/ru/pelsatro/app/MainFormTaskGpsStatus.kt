/*
 * TimerTask whose run performs one of several periodic jobs, chosen by classId, with target cast
 * to the type that job expects. Most branches do not change views on the timer thread. Instead
 * they post a Runnable to one of the target's views, so the update runs on that view's thread.
 * Branch 0 reads the GPS state and theme colors here, then posts a GpsStatusButtonUpdate. Branch 4
 * does network I/O directly, broadcasting a UDP discovery datagram.
 */
package ru.pelsatro.app

import android.content.res.TypedArray
import android.webkit.WebView
import android.widget.TextView

import androidx.work.GpsInfoRefresh
import androidx.work.RouteMapRefresh

import com.google.android.material.button.MaterialButton
import com.huawei.hms.locationSdk.b
import com.huawei.hms.locationSdk.checkGps

import java.net.DatagramPacket
import java.net.NetworkInterface
import java.util.Collections
import java.util.TimerTask

import kotlin.text.Charsets

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.RouteRefreshWebClient
import ru.drarilix.multiversion.RouteActivity
import ru.drarilix.multiversion.RouteActivityOldThemeWebClient
import ru.drarilix.multiversion.gps.InfoGpsActivity
import ru.drarilix.multiversion.preferences.ConnectAccSystemActivity
import ru.drarilix.multiversion.preferences.InfoSettingsActivityOldTheme
import ru.belrorex.app.ReportViewerTask

open class MainFormTaskGpsStatus(private val classId: Int, val target: Any) : TimerTask() {

    override fun run() {
        when (classId){
            0 ->{
                val form = target as MainForm
                try {
                    val button = form.findViewById<MaterialButton>(R.id.imageGpsStatus)
                    val state = b.checkGps(form)
                    // obtainStyledAttributes needs its attribute ids in ascending order. The array
                    // is therefore sorted, and each color is looked up by its index after sorting
                    // rather than by its declared position.
                    val attrs = intArrayOf(R.attr.colorSecondary, R.attr.colorError).sortedArray()
                    val array: TypedArray = form.obtainStyledAttributes(attrs)
                    // If the theme does not define the attribute, the gray color resource is used.
                    val colorSecondary = array.getColor(
                        attrs.indexOf(R.attr.colorSecondary),
                        form.resources.getColor(R.color.gray)
                    )
                    val colorError = array.getColor(
                        attrs.indexOf(R.attr.colorError),
                        form.resources.getColor(R.color.gray)
                    )
                    // The TypedArray is recycled before posting, since the colors are already held
                    // as plain ints.
                    array.recycle()
                    // By argument order, colorSecondary is the active color and colorError the
                    // inactive one. A stale location or a missing permission therefore shows the
                    // error tint.
                    button.post(GpsStatusButtonUpdate(state, colorSecondary, colorError, button))
                } catch (e: Exception) {
                    // status indicator update failures are ignored
                }
            }
            1 ->{
                val helpBrowser: RouteRefreshWebClient = target as RouteRefreshWebClient
                (helpBrowser.outer as RouteActivity).findViewById<WebView>(R.id.webRoute).post(
                    RouteMapRefresh(29, this)
                )
            }
            2 ->{
                val routeActivityOldTheme1: RouteActivityOldThemeWebClient = target as RouteActivityOldThemeWebClient
                ( routeActivityOldTheme1.instance.findViewById<WebView>(R.id.webRoute)).post(
                    ReportViewerTask(2, this)
                )
            }
            3 ->{
                val infoGpsActivity = target as InfoGpsActivity
                // The accuracy refresh is posted only while a current database is set; otherwise
                // this tick does nothing.
                if (Globals.CurrentDatabase != null) {
                    infoGpsActivity.binding.textAccuracy.post(
                        GpsInfoRefresh(
                            23,
                            infoGpsActivity
                        )
                    )
                }
            }
            4 ->{
                // broadcast a discovery request on every interface that has a broadcast address
                try {
                    val sendData = "Discover".toByteArray(Charsets.UTF_8)
                    // Each interface address without a broadcast address is skipped, for example
                    // an IPv6 address.
                    for (networkInterface in Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        for (it in networkInterface.interfaceAddresses) {
                            val broadcast = it.broadcast ?: continue
                            val sendPacket =
                                DatagramPacket(
                                    sendData, sendData.size, broadcast,
                                    1234
                                )
                            (target as ConnectAccSystemActivity).socket?.send(sendPacket)
                        }
                    }
                } catch (e: Exception) {
                    Log.logError(e)
                }
            }
            else ->{
                val activity: InfoSettingsActivityOldTheme = target as InfoSettingsActivityOldTheme
                activity.findViewById<TextView>(R.id.textAccuracy).post(
                    ReportViewerTask(3, activity)
                )
            }
        }
    }

}
