package ru.drarilix.communication

import androidx.appsearch.app.SetSchemaRequest
import java.io.BufferedInputStream
import java.io.IOException
import java.net.ConnectException
import java.net.InetAddress
import java.net.URI
import java.nio.charset.Charset
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater
import java.util.zip.InflaterInputStream
import kotlin.math.min
import ru.drarilix.communication.websocket.WebSocketConnection
import ru.drarilix.communication.websocket.WsChannel

/**
 * The cloud connection through the older websocket client (ws:// to a resolved address), moved
 * out of ServerConnection. It needs that client (ru.drarilix.jetty.websocket), which this tree
 * does not hold; ServerConnection.connectWebSocket uses the OkHttp client instead.
 */
fun ServerConnection.connectJettyWebSocket(serverId: String, sessionName: String, dataExchangeType: String) {
    val charset = if (protocolVersion >= 20) Charsets.UTF_8 else Charset.forName("cp1251")
  val channel = WsChannel(context, charset, serverId, sessionName, dataExchangeType)
  this.channel = channel
  val ws = channel.client as SetSchemaRequest
  val server = ws.mSchemas as String
  ws.mSchemasVisibleToPermissions = null
  val ip = try {
    val addresses = InetAddress.getAllByName(server).map { it.hostAddress }.toMutableList()
    addresses.shuffle() // перемешиваем список адресов
    addresses
  } catch (t: Throwable) {
    throw ConnectException(t.toString())
  }
  var connectException: ConnectException? = null
  for (serverIP in ip) {
    try {
      ws.a(URI("ws", "", serverIP, ws.mVersion, ws.mSchemasNotDisplayedBySystem as String, "", ""), server)
      connectException = null // нет исключения, значит выйдем из цикла
    } catch (e: ConnectException) {
      connectException = e
      val message = e.message
      if (message == null || !"ERROR_NO_ACC_SYSTEM".contains(message)) continue
    }
    break
  }
  if (connectException != null) throw connectException
  val buf = ByteArray(128)
  val connection = ws.mSchemasVisibleToPermissions as WebSocketConnection?
  val data = connection?.inputStream
  if (data != null) {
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
  }
  else throw ConnectException("Websocket connect failed")
  channel.encryptedInput = EncryptedInputStream((ws.mSchemasVisibleToPermissions as WebSocketConnection?)?.inputStream)
  channel.encryptedOutput = EncryptedOutputStream((ws.mSchemasVisibleToPermissions as WebSocketConnection?)?.outputStream)
  channel.deflater = DeflaterOutputStream(channel.encryptedOutput)
  val bufferSize = 16384
  val inflater = Inflater()
  val inflaterInputStream = InflaterInputStream(channel.encryptedInput, inflater, bufferSize)
  channel.input = BufferedInputStream(inflaterInputStream, bufferSize)
}

