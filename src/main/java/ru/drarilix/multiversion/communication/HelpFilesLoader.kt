/*
 * Loads the help archives named in the list through the exchange, passing the given index along.
 * On the first exception it hands the error to onError and stops; otherwise it calls onSuccess
 * once.
 */
package ru.drarilix.multiversion.communication

import ru.drarilix.multiversion.ExceptionListener

class HelpFilesLoader(private val files: ArrayList<String>,
                      private val exchange: DataExchange,
                      private val index: Int,
                      private val onError: ExceptionListener,
                      private val onSuccess: Runnable) : Runnable {
    override fun run() {
        try {
            for (s in files) {
                // Only support.zip and help.zip are loaded; any other name in the list is ignored.
                when (s) {
                    "support.zip",
                    "help.zip" -> exchange.loadHelp(index, s)
                }
            }
        } catch (e: Exception) {
            onError.accept(e)
            return
        }

        // Errors thrown by the success callback are not reported to onError
        onSuccess.run()
    }
}
