package ru.drarilix.multiversion.push

import android.content.Context
import com.huawei.hms.hatool.g0
import ru.drarilix.multiversion.database.DatabaseParams

/** Kinds of push token; this build knows the one push service the app was made for. */
enum class PushTokenType { HUAWEI }

/**
 * The app's side of push messages: a new token is announced through eventNewPushToken, and a
 * message that tables of a database changed is handed to onUpdateTables.
 */
object PushManager {
    @JvmField
    val eventNewPushToken = g0(8)

    @JvmField
    var onUpdateTables: ((DatabaseParams) -> Unit)? = null

    /**
     * This device's push token. The push service's SDK is not part of this build, so there is
     * no token: the result is always a failure.
     */
    @JvmStatic
    suspend fun getPushTokenAsync(context: Context): Result<PushToken> =
        Result.failure(IllegalStateException("No push service"))
}
