/*
 * Opens a connection to a data-exchange server over either a TCP socket or a websocket, runs the
 * line-based session handshake on it, and activates the device against a licensing HTTP endpoint.
 * One of connectSocket or connectWebSocketProxy (directly or through connectWebSocket and the
 * connectSkyServer methods) must run first. It stores the channel in `channel` and wraps the raw
 * streams in encryption and deflate/inflate layers. openSession then sends CRLF-terminated
 * commands through sendString, sendFinish and receiveString, which throw IOException while no
 * channel is set. The protocol version picks the charset (UTF-8 from 20, cp1251 below) and which
 * optional handshake steps are sent.
 */
package ru.drarilix.communication

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Base64
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ProtocolException
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.Charset
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.cert.Certificate
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import ru.drarilix.catalog.huawei.R
import ru.drarilix.communication.websocket.ProxyConfig
import ru.drarilix.communication.websocket.WsChannel3
import ru.drarilix.communication.websocket.WsChannel3.ConnectTask
import ru.drarilix.print.PrintAppPreferences

/**
 * Инкапсулирует соединение с сервером.
 */
class ServerConnection(@JvmField val context: Context, val protocolVersion: Int, @JvmField val maxRetries: Int) {
  /**
   * Set only by connectSocket or connectWebSocketProxy. While it is null, sendString, sendFinish
   * and receiveString throw "Server not connected".
   */
  @JvmField var channel: CommunicationChannel? = null

  /**
   * Активирует устройство по ключу.
   * @param activationKey Активационный код
   * @param firms Список кодов фирм
   * @param codeAgent Код агента
   * @param jsonData JSON-данные запроса
   * @param proxyConfig Конфигурация прокси (или null)
   * @return Возвращает deviceId полученный от сервера активации
   * @throws CommunicationException
   */
  @Throws(CommunicationException::class)
  fun activateDevice(
    activationKey: String, firms: String, codeAgent: String, jsonData: String, proxyConfig: ProxyConfig?
  ): String {
    // Filled only from the second answer line after a first line of "OK"; every other outcome
    // throws.
    var deviceId = ""
    var connection: HttpURLConnection? = null
    try {
      // The IMEI stays empty when the telephony service is absent, returns null or throws. A throw
      // is only logged and does not stop activation.
      var imei = ""
      try {
        val tmgr = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (tmgr != null) {
          @Suppress("DEPRECATION")
          val id = tmgr.deviceId
          if (id != null) {
            imei = id
          }
        }
      } catch (ignored: Exception) {
        Assert.logError(ignored)
      }

      val deviceName = Build.MANUFACTURER + " " + Build.MODEL
      val uenc = "UTF-8"
      // Global setting "LicensingServer" points the placeholder host elsewhere (a stand-in on this machine)
      val licensingServer = context.getSharedPreferences("Global", Context.MODE_PRIVATE)
        .getString("LicensingServer", "https://licensing.server.example")
      val url = URL(
        licensingServer + "/components/com_licensing/licensing.php?cmd=activateDevice&platformId=1&keyId="
          + URLEncoder.encode(activationKey, uenc)
          + "&imei=" + URLEncoder.encode(imei, uenc)
          + "&nameDevice=" + URLEncoder.encode(deviceName, uenc)
          + "&codeAgent=" + URLEncoder.encode(codeAgent, uenc)
          + "&firms=" + URLEncoder.encode(firms, uenc)
      )
      // For HTTPS the factory from createSslSocketFactory replaces the default one, so only
      // certificates loaded from resources are trusted.
      connection = if (proxyConfig != null) {
        url.openConnection(proxyConfig.toProxy()) as HttpURLConnection
      } else {
        url.openConnection() as HttpURLConnection
      }
      (connection as? HttpsURLConnection)?.sslSocketFactory = createSslSocketFactory()
      val authHashText = "device:PASSWORD_PLACEHOLDER"
      // Base64.DEFAULT ends its output with a newline, which is not allowed inside a header value,
      // so it is cut off before the Authorization header is built.
      var authHash = Base64.encodeToString(authHashText.toByteArray(), Base64.DEFAULT)
      if (authHash.endsWith("\n")) {
        authHash = authHash.substring(0, authHash.length - 1)
      }
      connection.setRequestProperty("Authorization", "Basic $authHash")
      // doOutput has to be set before outputStream is requested. Writing a body turns the request
      // into a POST.
      connection.doOutput = true
      connection.setRequestProperty("Content-Type", "application/json")
      val outputStream: OutputStream = connection.outputStream
      val streamWriter = OutputStreamWriter(outputStream)
      streamWriter.write(jsonData)
      streamWriter.flush()

      // Reading responseCode completes the request.
      if (connection.responseCode == 200) {
        // Collects the whole body in 4096-byte chunks and stops when read returns -1 or 0.
        val buf = ByteArray(4096)
        val os = ByteArrayOutputStream()
        val inputStream: InputStream = connection.inputStream
        while (true) {
          val bytesRead = inputStream.read(buf, 0, buf.size)
          if (bytesRead <= 0) {
            break
          }
          os.write(buf, 0, bytesRead)
        }
        os.close()
        val answer = os.toString("utf-8")
        // Пустые строки в конце отбрасываются
        val status = answer.split("\r\n").dropLastWhile { it.isEmpty() }
        // A one-line answer such as just "OK" is rejected as an invalid activation answer.
        if (status.size <= 1) {
          throw CommunicationException(context, R.string.msgInvalidActivationAnswer)
        }
        if (status[0] == "OK") {
          deviceId = status[1]
        } else {
          // Example: "ERR\r\n12\tKey expired" gives the message "Key expired". If the second line
          // has no tab, the whole line becomes the message.
          val iOErrorLines = status[1].split("\t").dropLastWhile { it.isEmpty() }
          throw CommunicationException(if (iOErrorLines.size > 1) iOErrorLines[1] else status[1])
        }
      } else {
        connection.disconnect()
        // Example: a 500 reply gives the invalid-answer text followed by ": 500".
        val errorMessage = context.getString(R.string.msgInvalidActivationAnswer) + ": " + connection.responseCode.toString()
        throw CommunicationException(errorMessage)
      }
    } catch (ioe: IOException) {
      Assert.logError(ioe)
      throw CommunicationException(String.format(context.getString(R.string.msgActivationIoError), ioe.message))
    } catch (exception: Exception) {
      Assert.logError(exception)
      throw CommunicationException(String.format(context.getString(R.string.msgActivationError), exception.message))
    } finally {
      // Runs on every path, including after the explicit disconnect on a non-200 reply.
      connection?.disconnect()
    }
    return deviceId
  }

  @Throws(IOException::class)
  fun receiveString(): String {
    // The property is copied into a local value so the null check and the call use the same
    // channel.
    val channel = this.channel ?: throw IOException("Server not connected")
    return channel.ReceiveString()
  }

  @Throws(IOException::class)
  fun sendFinish() {
    val channel = this.channel ?: throw IOException("Server not connected")
    channel.SendFinish()
  }

  companion object {
    /**
     * Lives in the companion, so it is shared by all instances. openSession holds it for its whole
     * dialogue, so handshakes from different instances never interleave.
     */
    val connectionLock = Any()
  }

  /**
   * Создает SslSocketFactory на основе вложенных ранее сертификатов.
   */
  @Throws(CommunicationException::class)
  fun createSslSocketFactory(): SSLSocketFactory {
    try {
      // load(null, null) creates an empty store, which is required before entries can be added.
      // System CAs are therefore not included.
      val keyStoreType = KeyStore.getDefaultType()
      val keyStore = KeyStore.getInstance(keyStoreType)
      keyStore.load(null, null)
      loadCertificates(keyStore)

      // Create a TrustManager that trusts the CAs in our KeyStore
      val tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm()
      val tmf = TrustManagerFactory.getInstance(tmfAlgorithm)
      tmf.init(keyStore)

      // Create an SSLContext that uses our TrustManager
      val context = SSLContext.getInstance("TLS")
      context.init(null, tmf.trustManagers, null)
      return context.socketFactory
    } catch (ex: Exception) {
      // Any failure, including a bad keystore or algorithm, is wrapped, and only its message is
      // kept.
      throw CommunicationException(ex.message)
    }
  }

  /**
   * Загружает сертификаты из ресурсов и помещает их в KeyStore.
   */
  @Throws(KeyStoreException::class, CertificateException::class)
  fun loadCertificates(keyStore: KeyStore) {
    // R.array.certificates lists raw resource names. Each name is resolved by identifier, parsed
    // as X.509 and stored under that name as its alias.
    val cf = CertificateFactory.getInstance("X.509")
    val verisignArray = context.resources.getStringArray(R.array.certificates)
    for (cs in verisignArray) {
      val id = context.resources.getIdentifier(cs, "raw", context.packageName)
      // A name with no matching raw resource resolves to id 0. openRawResource then throws outside
      // the inner try, so the exception propagates out of this method.
      val caInput = BufferedInputStream(context.resources.openRawResource(id))
      var verisign: Certificate? = null
      try {
        verisign = cf.generateCertificate(caInput)
      } catch (ignored: Exception) {
      } finally {
        try {
          caInput.close()
        } catch (ignored: Exception) {
        }
      }
      // A certificate that fails to parse is only reported on stderr and skipped. If every one
      // fails, the trust store stays empty and no server certificate validates.
      if (verisign == null) {
        System.err.println("Failed certificate: $cs")
      } else {
        keyStore.setCertificateEntry(cs, verisign)
      }
    }
  }

  /**
   * @param messageReceiver Способ доставки сообщений в UI.
   * @param key Если ключ не нуджен, то параметр равен null.
   */
  @Throws(IOException::class, CommunicationException::class)
  fun openSession(
    dem: Communication.DataExchangeModeEnum,
    codeAgent: String,
    messageReceiver: Communication.MessageReceiver?,
    key: String?,
    firms: String,
    jsonData: String,
    proxyConfig: ProxyConfig?
  ) {
    synchronized(connectionLock) {
      try {
        /*
         * Протокол 20
         */
        if (protocolVersion >= 20) {
          // From protocol 20 the session opens by announcing UTF-8. Each command is a
          // CRLF-terminated line followed by sendFinish.
          sendString("Encoding=UTF-8\r\n")
          sendFinish()
        }
        var handheldId = DeviceIdProvider.getDeviceId(context)
        /*
         * Работа с ключами
         */

        val demoMode = DeviceIdProvider.getDeviceIdType(context) == "INTERNET"
        var noInternetKey = false
        if (demoMode) {
          var deviceIdKey = ""
          if (protocolVersion >= 20) {
            sendString("GetKeyIDAgent=$codeAgent\r\n")
            sendFinish()
            deviceIdKey = receiveString()
          }
          // Below protocol 20 the key request is never sent, so this branch always runs there.
          // Example: with an empty key and stored id "D1", the id sent is "_D1".
          if (deviceIdKey == "") {
            messageReceiver?.showMessage(context.getString(R.string.msgNoInternetKeyDemo))
            noInternetKey = true
          } else {
            val preferences = context.getSharedPreferences("Global", Context.MODE_PRIVATE)
            var preferencesEditor: SharedPreferences.Editor? = null
            // When the server's key id differs from the stored one, the new key id is saved and
            // the stored device id is cleared. Clearing it forces reactivation below, and commit()
            // writes synchronously.
            if (deviceIdKey != DeviceIdProvider.getInternetKeyId(context)) {
              preferencesEditor = preferences.edit()
              preferencesEditor.putString("InternetKeyId", deviceIdKey)
              if (preferencesEditor == null) {
                preferencesEditor = preferences.edit()
              }
              preferencesEditor.putString("InternetDeviceId", "")
              preferencesEditor.commit()
              handheldId = ""
            }
            if (handheldId == "") {
              // Попытка автоматической активации.
              messageReceiver?.showMessage(context.getString(R.string.activatingDevice) + "...")

              // Activation runs over HTTP. The new id is saved, and the server is then told which
              // key was activated. Any reply other than "OK" aborts the session.
              handheldId = activateDevice(deviceIdKey, firms, codeAgent, jsonData, proxyConfig)
              if (preferencesEditor == null) {
                preferencesEditor = preferences.edit()
              }
              preferencesEditor.putString("InternetDeviceId", handheldId)
              preferencesEditor.commit()

              sendString("DeviceActivatedKeyId=$deviceIdKey\r\n")
              sendFinish()
              val activationStatus = receiveString()
              if (activationStatus != "OK") {
                throw CommunicationException(context, R.string.msgActivationFailureResetKeys)
              } else {
                messageReceiver?.showMessage(context.getString(R.string.ok) + "\n")
              }
            }
          }
          // Example: key "K7" and device "123" give "K7_123".
          handheldId = deviceIdKey + "_" + handheldId
        }

        // Registers the device in command mode. The answer to CheckSN selects the edition: "0"
        // gives 1, "1" gives 3 and "2" gives 2.
        sendString("DeviceID=$handheldId\tCommandMode\r\n")
        sendFinish()
        sendString("CheckSN\r\n")
        sendFinish()
        val connectCode = receiveString()
        val customizations = PrintAppPreferences(2, context, true)
        when (connectCode) {
          "0" -> customizations.setEdition(1)
          "1" -> customizations.setEdition(3)
          "2" -> customizations.setEdition(2)
          else -> {
            // The server's invalid-device-code text selects the error. Outside demo mode it
            // reports a bad device key. In demo mode it reports a missing internet key, or throws
            // InternetKeyException when a key was received. Any other answer is thrown with its
            // raw text.
            when (connectCode) {
              "Неверный код устройства" -> {
                if (!demoMode) {
                  throw ProtocolException(String.format(context.getString(R.string.msgInvalidDeviceIdDeviceKey), handheldId))
                }
                if (noInternetKey) {
                  throw ProtocolException(context.getString(R.string.msgInvalidDeviceIdInternetKey))
                }
                throw InternetKeyException(context)
              }
              else -> throw ProtocolException(connectCode)
            }
          }
        }

        // Below protocol 14 this fixed host id is used, so the token store and the last session id
        // are shared by all servers.
        var hostId = "no_host_code"
        /*
         * Протокол 14
         */
        if (protocolVersion >= 14) {
          sendString("HostID\r\n")
          sendFinish()
          hostId = receiveString()
        }
        // If the store for this host already holds a token, TranCommit is sent before the new
        // session starts. On "OK" the header value moves into payload, the journal is saved empty,
        // and payload is recorded as this host's last session id.
        val authToken = AuthTokenStore(context, hostId)
        if (authToken.hasToken()) {
          sendString("TranCommit\r\n")
          sendFinish()
          val accessRestriction = receiveString()
          if (accessRestriction != "OK") {
            throw ConnectException(context.getString(R.string.msgAccessRestricted, accessRestriction))
          } else {
            authToken.payload = authToken.header
            authToken.header = ""
            authToken.saveJournal(context, "")
            customizations.setLastSessionId(hostId, authToken.payload)
          }
        }
        // Sends the last session id recorded for this host. "BadDeviceID", "DeviceLimitExceeded"
        // and any other non-"OK" answer each end the session with a different message.
        val sessionId = customizations.getLastSessionId(hostId)

        sendString("LastSessionId\t$sessionId\r\n")
        sendFinish()
        val sessionStatus = receiveString()
        if (sessionStatus == "BadDeviceID") {
          if (demoMode) {
            throw ProtocolException(context.getString(R.string.msgInvalidDeviceIdInternetKey))
          } else {
            throw ProtocolException(String.format(context.getString(R.string.msgInvalidDeviceIdDeviceKey), handheldId))
          }
        }
        if (sessionStatus == "DeviceLimitExceeded") {
          throw ProtocolException(context.getString(R.string.msgDemoLimitBreak))
        } else if (sessionStatus != "OK") {
          throw ProtocolException(context.getString(R.string.msgAccessRestricted, sessionStatus))
        }
        sendString("TranStart\r\n")
        sendFinish()
        val status = receiveString()
        if (status != "OK") {
          throw ProtocolException(context.getString(R.string.msgInvalidServerAnswer))
        }
        // storeToken runs before TranCommit. If the commit fails, the token stays stored, and the
        // hasToken branch above commits it on the next openSession.
        sendString("TranData\tGetSessionId\r\n")
        sendFinish()
        val receivedSessionId = receiveString()
        authToken.storeToken(context, receivedSessionId)
        sendString("TranCommit\r\n")
        sendFinish()
        val commitStatus = receiveString()
        if (commitStatus != "OK") {
          throw ProtocolException(context.getString(R.string.msgInvalidServerAnswer))
        }
        authToken.payload = authToken.header
        authToken.header = ""
        authToken.saveJournal(context, "")
        val transactionJournal = authToken.payload
        customizations.setLastSessionId(hostId, transactionJournal)

        // Переключаем режим обмена данными
        when (dem) {
          Communication.DataExchangeModeEnum.StringData -> {
            sendString("DataMode\r\n")
            sendFinish()
          }
          Communication.DataExchangeModeEnum.File -> {
            sendString("FileMode\r\n")
            sendFinish()
          }
          Communication.DataExchangeModeEnum.Download -> {
            sendString("DownloadMode\r\n")
            sendFinish()
          }
          else -> {
          }
        }

        // Активируем шифрование в канале, если требуется
        if (key != null && key.length > 0) {
          channel!!.initCrypto(key, transactionJournal, handheldId)
          /*
           * Ждем здесь "OK" от сервера.
           */
          var passwordStatus = ""
          try {
            passwordStatus = receiveString()
          } catch (ex: IOException) {
            throw ProtocolException(context.getString(R.string.msgInvalidServerAnswerPassword))
          }
          if (passwordStatus != "OK") {
            throw ProtocolException(context.getString(R.string.msgInvalidServerAnswerPassword))
          }
        }
      } catch (e: ProtocolException) {
        throw e // просто пробрасываем исключение выше
      } catch (ce: ConnectException) {
        throw ce
      } catch (ioe: IOException) {
        Assert.logError(ioe)
        throw IOException(context.getString(R.string.msgConnectionLost))
      }
    }
  }

  @Throws(IOException::class)
  fun connectSocket(port: Int, host: String) {
    // Must match the charset the server expects for this protocol version.
    val charsetName = if (protocolVersion >= 20) "utf-8" else "cp1251"
    val channel = SocketCommunicationChannel(context, charsetName, host, port)
    this.channel = channel
    try {
      // The channel is new, so its socket is still null here. The connect timeout is 8 s, and the
      // 10 s read timeout applies only until the channel's own timeout is set.
      channel.socket?.close()
      channel.socket = Socket()
      channel.socket!!.soTimeout = 10000
      try {
        channel.socket!!.connect(InetSocketAddress(host, port), 8000)
      } catch (exc: SocketTimeoutException) {
        // A timeout after a user interrupt is reported as an interruption. Otherwise a
        // ConnectException is thrown, which the outer catch turns into the server-not-found
        // message.
        if (channel.interrupted) {
          throw IOException(channel.context.getString(R.string.msgDeInterruptedByUser))
        }
        throw ConnectException("Socket connect timeout")
      }
      val inputStream: InputStream = channel.socket!!.getInputStream()
      val outputStream: OutputStream = channel.socket!!.getOutputStream()
      if (channel.interrupted) {
        throw IOException(context.getString(R.string.msgDeInterruptedByUser))
      }
      // Устанавливаем интервал блокировки по чтению.
      channel.socket!!.soTimeout = channel.timeout * 1000
      // Output passes through the deflater and then encryption. Input is decrypted, then inflated
      // and buffered in 16 KB blocks, so both sides must use the same stack.
      channel.encryptedInput = EncryptedInputStream(inputStream)
      channel.encryptedOutput = EncryptedOutputStream(outputStream)
      channel.deflater = DeflaterOutputStream(channel.encryptedOutput)
      val bufferSize = 16384
      val inflater = Inflater()
      val inflaterInputStream = InflaterInputStream(channel.encryptedInput, inflater, bufferSize)
      channel.input = BufferedInputStream(inflaterInputStream, bufferSize)
    } catch (ce: ConnectException) {
      try {
        channel.socket?.close()
      } catch (ignored: Exception) {
      }
      channel.socket = null
      // Any ConnectException, including a refused connection, closes and drops the socket. The
      // user then sees the server-not-found message.
      throw ConnectException(channel.context.getString(R.string.msgServerNotFound))
    }
  }

  @Throws(IOException::class)
  fun connectWebSocketProxy(serverId: String, sessionName: String, dataExchangeType: String, proxyConfig: ProxyConfig?) {
    val charset = if (protocolVersion >= 20) Charsets.UTF_8 else Charset.forName("cp1251")
    val channel = WsChannel3(context, charset, serverId, sessionName, dataExchangeType, proxyConfig)
    this.channel = channel
    // Blocks the calling thread until the connect task finishes on the IO dispatcher.
    runBlocking(Dispatchers.IO, ConnectTask(channel))
    val buf = ByteArray(128)
    val ws = channel.client
    val data = ws.inputStream
    if (data != null) {
      // The server's first reply must be exactly "OK\r\n". Otherwise the bytes already available
      // are added, up to 128 in total. The trailing CRLF is then removed and the rest becomes the
      // error, so "busy\r\n" throws "busy".
      val len = data.read(buf, 0, 4)
      if (len < 0) throw ConnectException("Websocket connect failed")
      val answer = String(buf.copyOf(len), Charsets.UTF_8)
      if (answer != "OK\r\n") {
        var moreAnswer = answer
        val anotherLen = data.available()
        if (anotherLen > 0) {
          moreAnswer = String(buf.copyOf(len + data.read(buf, len, min(anotherLen, buf.size - len))), Charsets.UTF_8)
        }
        moreAnswer = moreAnswer.dropLast(2)
        throw IOException(moreAnswer)
      }
      // The read timeout is set only after the handshake reply has been read.
      ws.timeoutMillis = channel.timeout * 1000
    }
    else throw ConnectException("Websocket connect failed")
    // Builds the same encrypt and deflate stack as connectSocket, on the websocket streams.
    channel.encryptedInput = EncryptedInputStream(ws.inputStream)
    channel.encryptedOutput = EncryptedOutputStream(ws.outputStream)
    channel.deflater = DeflaterOutputStream(channel.encryptedOutput)
    val bufferSize = 16384
    val inflater = Inflater()
    val inflaterInputStream = InflaterInputStream(channel.encryptedInput, inflater, bufferSize)
    channel.input = BufferedInputStream(inflaterInputStream, bufferSize)
  }

  /**
   * The cloud connection without a proxy. It uses the OkHttp websocket client, which runs on every
   * Android version the app supports; the older client it replaced is in ServerConnectionJetty.kt.
   */
  fun connectWebSocket(serverId: String, sessionName: String, dataExchangeType: String) {
    // Runs the proxy variant without a proxy, so both paths share one handshake.
    connectWebSocketProxy(serverId, sessionName, dataExchangeType, null)
  }

  /**
   * @param serverId Идентификатор сервера.
   * @param messageReceiver Способ доставки сообщений в UI.
   * @throws CommunicationException
   */
  @Throws(CommunicationException::class)
  fun connectSkyServer(serverId: String, sessionName: String, messageReceiver: Communication.MessageReceiver) {
    /*
     * Подключаемся к серверу
     */
    val message = String.format(context.getString(R.string.msgConnectSkyServer), "sky.server.example")
    // Logs the message and shows it to the user before connecting. Errors from the connect
    // propagate to the caller.
    Logger.getLogger(context.packageName).log(Level.INFO, message)
    messageReceiver.showMessage(String.format(context.getString(R.string.msgConnectSkyServer), "sky.server.example") + " ")
    connectWebSocket(serverId, DeviceIdProvider.getDeviceId(context), sessionName)
  }

  @Throws(IOException::class, CommunicationException::class)
  fun connectSkyServerProxy(serverId: String, sessionName: String, messageReceiver: Communication.MessageReceiver, proxyConfig: ProxyConfig?) {
    /*
     * Подключаемся к серверу
     */
    val message = String.format(context.getString(R.string.msgConnectSkyServer), "sky.server.example")
    Logger.getLogger(context.packageName).log(Level.INFO, message)
    messageReceiver.showMessage(String.format(context.getString(R.string.msgConnectSkyServer), "sky.server.example") + " ")
    // Shows the same message as connectSkyServer, then connects through the optional proxy.
    connectWebSocketProxy(serverId, DeviceIdProvider.getDeviceId(context), sessionName, proxyConfig)
  }

  @Throws(IOException::class)
  fun sendString(s: String) {
    // Writes through the channel's SendString; sendFinish is what ends each command.
    val ch = channel ?: throw IOException("Server not connected")
    ch.SendString(s)
  }
}
