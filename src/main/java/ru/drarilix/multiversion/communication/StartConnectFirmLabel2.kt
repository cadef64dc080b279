/*
 * Formats a firm as "descr (inn)" for the firm list startConnect joins below API 26.
 */
package ru.drarilix.multiversion.communication

import ru.drarilix.multiversion.database.DatabaseParams

internal object StartConnectFirmLabel2 : (DatabaseParams.FirmInfo) -> String {
    override fun invoke(firm: DatabaseParams.FirmInfo): String = "${firm.descr} (${firm.inn})"
}
