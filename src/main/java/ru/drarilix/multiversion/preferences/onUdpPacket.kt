/*
 * Reads the UDP payload as UTF-8 text naming a server address and shows that text. It then queries
 * that address on port 1234. The result is added to the list on the UI thread only when code, name
 * and a non-empty description are present.
 */
package ru.drarilix.multiversion.preferences

import java.net.DatagramPacket
import java.nio.charset.Charset

//Обработчик входящих UDP пакетов
suspend fun ConnectAccSystemActivity.onUdpPacket(packet: DatagramPacket)
{
    val address = String(packet.data, 0, packet.length, Charset.forName("UTF-8"))
    this.runOnUiThread { binding.textConnectResult.text = address }
    val i_ind = queryAccSystemInfo(
        String(packet.data, 0, packet.length, Charset.forName("UTF-8")),
        1234,
        null,
        null
    )

    if (i_ind != null &&
        i_ind.agentCode != null &&
        i_ind.agentName != null &&
        i_ind.descr.length > 0
    )
    {
        this.runOnUiThread(AccSystemInfoAdder(this, i_ind))
    }
}
