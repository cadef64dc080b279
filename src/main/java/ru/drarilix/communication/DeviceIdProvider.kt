package ru.drarilix.communication

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.preferences.DeviceIds

/**
 * The device code that the exchange server knows this device by, from the Global preferences:
 * DeviceIdType (SDCARDn, IMEI, DEVICEID or INTERNET), InternetDeviceId (got from the licensing
 * server) and InternetKeyId (the key id the exchange server gave).
 */
object DeviceIdProvider {
    private fun prefs(context: Context) = context.getSharedPreferences("Global", Context.MODE_PRIVATE)

    @JvmStatic
    fun getDeviceIdType(context: Context): String = prefs(context).getString("DeviceIdType", "INTERNET")!!

    @JvmStatic
    fun getInternetKeyId(context: Context): String = prefs(context).getString("InternetKeyId", "")!!

    /** The code of this device under the current DeviceIdType, as the device code screens show it. */
    @JvmStatic
    @Throws(MessageException::class)
    fun getDeviceId(): String = DeviceIds(Globals.context).getDeviceId(getDeviceIdType(Globals.context))

    @JvmStatic
    @SuppressLint("HardwareIds", "MissingPermission")
    fun getDeviceId(context: Context): String = when (getDeviceIdType(context)) {
        "INTERNET" -> prefs(context).getString("InternetDeviceId", "")!!
        "IMEI" -> try {
            @Suppress("DEPRECATION")
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.deviceId ?: ""
        } catch (e: SecurityException) {
            ""
        }
        else -> Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }
}
