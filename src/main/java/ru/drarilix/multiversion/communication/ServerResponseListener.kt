/*
 * Turns the server's text reply to a request into progress text on the exchange activity and a
 * success or error callback. OK runs onSuccess. Busy, unknown replies and null report a
 * MessageException. INCORRECT_VERSION means an app update unless the request was FullLoad. In that
 * case the listener reads the server version, disconnects, stores the version in the database
 * params and schedules the restart dialog.
 */
package ru.drarilix.multiversion.communication

import java.io.EOFException
import java.io.IOException
import java.security.InvalidParameterException

import ru.drarilix.common.MessageException
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.StringListener

class ServerResponseListener(private val silent: Boolean,
                             private val exchange: DataExchange,
                             private val onSuccess: Runnable,
                             private val request: String,
                             private val onError: ExceptionListener) : StringListener {

    override fun accept(response: String?) {
        val activity: IDataExchangeActivity? = exchange.Activity

        // A null response matches none of the literals and falls through to the invalid-response
        // branch.
        when (response) {
            "Busy" -> {
                activity?.AppendText("ошибка\n")
                onError.accept(MessageException("Сервер перегружен, повторите попытку через одну минуту"))
            }
            "INCORRECT_VERSION" -> {
                // Outside FullLoad a version mismatch is always reported as requiring a program
                // update.
                if (request != "FullLoad") {
                    onError.accept(MessageException("Необходимо обновление программы"))
                } else {
                    if (activity != null) {
                        try {
                            // The version is read before disconnect, since reading it needs the
                            // open connection.
                            val ver = exchange.determineServerVersion()
                            with(exchange) {
                                disconnect()
                                drarilixContext.dbParams.version = ver
                            }
                            activity.AppendText("База данных обновлена. Требуется перезапуск приложения.\n")
                            // Posts the restart notice (DataExchangeAction id 2) to the UI thread,
                            // and onError is then called so the caller stops its current flow.
                            activity.activity?.runOnUiThread(DataExchangeAction(exchange, 2))
                            onError.accept(MessageException("Выполнено обновление базы данных."))
                        } catch (e: EOFException) {
                            onError.accept(MessageException("Ошибка передачи данных: неожиданный конец потока."))
                        } catch (e: IOException) {
                            onError.accept(MessageException("Ошибка передачи данных: " + e.message))
                        } catch (e: InvalidParameterException) {
                            activity.AppendText("ошибка\n")
                            activity.AppendText("Необходимо обновление программы\n")
                            exchange.updateApplication(false, onSuccess, onError)
                        } catch (e: MessageException) {
                            onError.accept(e)
                        }
                    } else {
                        onError.accept(MessageException("Неверный ответ сервера:\n" + response))
                    }
                }
            }
            "OK" -> {
                // silent hides only the success text; error text is still appended.
                if (!silent) activity?.AppendText("ОК\n")
                onSuccess.run()
            }

            else -> {
                activity?.AppendText("ошибка\n")
                onError.accept(MessageException("Неверный ответ сервера:\n" + response))
            }
        }
    }
}
