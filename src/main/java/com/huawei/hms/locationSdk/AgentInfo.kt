package com.huawei.hms.locationSdk

import ru.drarilix.multiversion.documents.DrariLixContext

/** The agent the database belongs to. */
object AgentInfo {
    /** The name of the agent whose code the database's settings hold (Agents table); "" if none. */
    @JvmStatic
    fun getAgentName(context: DrariLixContext): String =
        context.db.rawQuery("SELECT DESCR FROM Agents WHERE ID=?", arrayOf(context.dbParams.agentCode ?: "")).use {
            if (it.moveToFirst()) it.getString(0) ?: "" else ""
        }
}
