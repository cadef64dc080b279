/*
 * Queries by identifier and password, with no address and port 0. The result is added on the UI
 * thread only if code, name and a non-empty description are present.
 */
package ru.drarilix.multiversion.preferences

//Поиск сервера системы доступа на SkyLink
suspend fun ConnectAccSystemActivity.searchOnSky(accSystemId : String, accSystemPassword : String)
{
    val i_ind = queryAccSystemInfo(null, 0, accSystemId, accSystemPassword)

    if (i_ind != null &&
        i_ind.agentCode != null &&
        i_ind.agentName != null &&
        i_ind.descr.length > 0
    )
    {
        this.runOnUiThread(AccSystemInfoAdder(this, i_ind))
    }
}
