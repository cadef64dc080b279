package ru.pelsatro.communication

import android.database.sqlite.SQLiteDatabase

/**
 * The database handed to the photo check of the exchange (the code named it okhttp3.ConnectionPool(db),
 * which is OkHttp's own class): it only carries the open database.
 */
class ConnectionPool(@JvmField val delegate: SQLiteDatabase)
