package ru.drarilix.multiversion.communication

import ru.drarilix.multiversion.ExceptionListener

/**
 * Runs when the files of an application update are loaded: support.zip is installed as the help
 * of the server's version, then onSuccess runs; a failure goes to onError instead.
 */
class UpdateHelpInstaller(
    private val fileNames: List<String>,
    private val dataExchange: DataExchange,
    private val serverVersion: Int,
    private val onError: ExceptionListener,
    private val onSuccess: Runnable,
) : Runnable {
    override fun run() {
        try {
            for (fileName in fileNames)
                if (fileName == "support.zip") dataExchange.loadHelp(serverVersion, fileName)
        } catch (e: Exception) {
            onError.accept(e)
            return
        }
        onSuccess.run()
    }
}
