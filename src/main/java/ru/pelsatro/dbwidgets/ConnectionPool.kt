package ru.pelsatro.dbwidgets

/**
 * The group picker's owner as its adapter reaches it (the code named it okhttp3.ConnectionPool(25, activity),
 * which is OkHttp's own class): classId 25 and the GoodGroupsActivity that gets the chosen group.
 */
class ConnectionPool(@JvmField val classId: Int, @JvmField val delegate: Any)
