/*
 * Queries the given address and port directly. A null port throws NullPointerException at the !!,
 * and only complete results are added to the list on the UI thread.
 */
package ru.drarilix.multiversion.preferences

//Поиск сервера системы доступа по прямому подключению
suspend fun ConnectAccSystemActivity.searchDirect(accSystemAddress: String, accSystemPort: Int?)
{
    val info = queryAccSystemInfo(accSystemAddress, accSystemPort!!, null, null)
    if (info != null &&
        info.agentCode != null &&
        info.agentName != null &&
        info.descr.length > 0
    )
    {
        runOnUiThread(AccSystemInfoAdder(this, info))
    }
}
