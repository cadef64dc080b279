package ru.pelsatro.communication

import android.media.RingtoneManager
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals

/** Sounds the standard notification: an exchange (full load, update) has finished. */
fun noticeStandard() {
    try {
        RingtoneManager.getRingtone(Globals.context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
    } catch (e: Exception) {
        Log.logError(e)
    }
}
