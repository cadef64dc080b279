/*
 * Holds one accounting system's description, agent, device and login settings and its server list,
 * which the connect screen copies into the current database.
 */
package ru.drarilix.multiversion.preferences

import ru.drarilix.communication.Communication

class AccSystemInfo {
    var internetActivation = false
    var useSkyServer = false
    var descr = ""
    var version = ""
    var agentCode = ""
    var agentName = ""
    var deviceId = ""
    var accSystemId = ""
    var accSystemPassword = ""
    val servers = ArrayList<Communication.Server>()
    /**
     * Two entries count as equal when agentCode and descr match; all other fields are ignored.
     */
    override fun equals(other: Any?): Boolean {
        if (other==null) return false
		return (other is AccSystemInfo
		       && agentCode==other.agentCode
		       && descr==other.descr)
	}
    override fun toString(): String {
        return descr
    }
}
