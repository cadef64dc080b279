package ru.drarilix.multiversion.preferences

import android.annotation.SuppressLint
import android.content.Context
import android.os.storage.StorageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException

/**
 * The codes this device can be known by, one per DeviceIdType: SDCARDn (the n-th removable
 * volume's id), IMEI, DEVICEID (the Android id, as ru.drarilix.communication.DeviceIdProvider
 * sends it) and INTERNET (the id the licensing server gave, Global pref InternetDeviceId).
 */
class DeviceIds(private val context: Context) {
    val sdcardId: List<String> =
        (context.getSystemService(Context.STORAGE_SERVICE) as StorageManager).storageVolumes
            .filter { it.isRemovable && it.uuid != null }.map { it.uuid!! }

    @SuppressLint("HardwareIds", "MissingPermission")
    val imei: String = try {
        @Suppress("DEPRECATION")
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.deviceId ?: ""
    } catch (e: SecurityException) {
        ""
    }

    @SuppressLint("HardwareIds")
    val serialNumber: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    fun getDeviceId(type: String?): String = when {
        type == "INTERNET" -> context.getSharedPreferences("Global", Context.MODE_PRIVATE).getString("InternetDeviceId", "")!!
        type == "IMEI" -> imei
        type == "DEVICEID" -> serialNumber
        type != null && type.startsWith("SDCARD") -> sdcardId.getOrNull(type.removePrefix("SDCARD").toIntOrNull() ?: -1)
            ?: throw MessageException(context, R.string.msgCodeNotFound)
        else -> throw MessageException(context, R.string.msgCodeNotFound)
    }
}
