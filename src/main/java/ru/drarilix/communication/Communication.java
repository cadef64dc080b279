/*
 * Gives callers one facade over a single ServerConnection, reading its current channel each time a
 * data call is made. Connect tries the cloud server when asked. If that fails or is not requested,
 * it falls back to a direct socket to the given Server, then sets the channel timeout and opens a
 * session. Flush, SendData and ReceiveData throw while no channel exists; DataPresent returns
 * false, and Disconnect, Stop and initCrypto do nothing. The Server type describes a direct
 * endpoint. MessageReceiver carries progress and error text back to the caller. The enum picks the
 * exchange mode given to the session. The overloads taking ProxyConfig route the cloud link
 * through a proxy.
 */
package ru.drarilix.communication;

import android.content.Context;

import androidx.annotation.Keep;

import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.communication.websocket.ProxyConfig;

@Keep
public class Communication {

    @Keep
    public enum DataExchangeModeEnum {
        StringData,
        File,
        Download,
        Settings
    }

    /**
     * A direct server endpoint; the port defaults to 1234 and both strings default to empty.
     */
    @Keep
    static public class Server {
        public String descr = "";
        public String address = "";
        public int port = 1234;

        /**
         * Two servers are equal only when description, address and port all match. Null strings
         * are compared with Objects.equals.
         */
        @Override
        public boolean equals(Object o) {

            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            Server server = (Server) o;
            if (port != server.port) return false;
            if (!Objects.equals(descr, server.descr)) return false;
            return Objects.equals(address, server.address);
        }

        /**
         * Uses the same three fields as equals, so equal servers hash alike. A null string counts
         * as 0.
         */
        @Override
        public int hashCode() {

            int result = descr != null ? descr.hashCode() : 0;
            result = 31 * result + (address != null ? address.hashCode() : 0);
            result = 31 * result + port;
            return result;
        }

        /**
         * Only the description is returned, so that is the text shown wherever a Server is turned
         * into a string.
         */
        @Override
        public String toString() {
            return descr;
        }
    }

    @Keep
    public interface MessageReceiver {
        void showMessage(String message);
    }

    /**
     * Owns the channel, context and retry limit that every method below reads.
     */
    private ServerConnection commImpl;

    public Communication(Context context, int comType, int maxRetries) {
        commImpl = new ServerConnection(context, comType, maxRetries);
    }

    /**
     * The message receiver must not be null, because it is called on both the cloud-failure path
     * and the direct path.
     */
    public void Connect(String skyServerAddress, String xmlData, boolean useSkyServer, Server server,
        DataExchangeModeEnum dataExchangeMode, String defaultFileName, String srcFileName, String skyInternetKey, MessageReceiver receiver)
        throws IOException, CommunicationException
    {
        String errorMessage = "";
        boolean skyConnected = false;
        // The cloud attempt runs only when it is requested and an address is given. Otherwise
        // skyConnected stays false and errorMessage stays "".
        if(useSkyServer && skyServerAddress != null) {
            try {
                commImpl.connectSkyServer(skyServerAddress, srcFileName, receiver);
                skyConnected = true;
            }
            catch(Exception e) {
                String message = e.getMessage();
                // Some exceptions carry no message, so their toString is used to still report
                // something.
                errorMessage = message == null ? e.toString() : message;
                receiver.showMessage(errorMessage);
            }
        }
        // Если подключиться к облачному серверу не удалось - подключаемся к серверу напрямую
        if(!skyConnected) {
            Context context = commImpl.context;
            // With no direct server to fall back to, the connection fails with the cloud error
            // text, which is empty if no cloud attempt was made.
            if(server == null)
                throw new CommunicationException(errorMessage);
            // The format arguments are description, address and port. The receiver gets the text
            // with a trailing space, and the log gets it unchanged.
            String connectMessage = String.format(context.getString(R.string.msgConnectServerPort), server.descr, server.address, server.port);
            receiver.showMessage(connectMessage.concat(" "));
            Logger.getLogger(context.getPackageName()).log(Level.INFO, connectMessage);
            commImpl.connectSocket(server.port, server.address);
        }
        // This relies on one of the connect calls above having set commImpl.channel; the retry
        // limit doubles as the timeout value.
        commImpl.channel.setTimeout(commImpl.maxRetries);
        // xmlData is sent only over a cloud connection; the direct path passes null.
        commImpl.openSession(dataExchangeMode, defaultFileName, receiver, skyConnected ? xmlData : null, srcFileName, skyInternetKey, null);
    }

    /**
     * Returns false rather than throwing when there is no channel yet.
     */
    public boolean DataPresent() {
        CommunicationChannel chan = this.commImpl.channel;
        return chan == null ? false : chan.DataPresent();
    }

    public void Disconnect() throws IOException {
        CommunicationChannel chan = this.commImpl.channel;
        if(chan != null)
            chan.Disconnect();
    }

    /**
     * Unlike Disconnect, this fails loudly when there is no channel.
     */
    public void Flush() throws IOException {
        CommunicationChannel chan = this.commImpl.channel;
        if(chan == null)
            throw new IOException("Server not connected");
        chan.Flush();
    }

    public void SendData(byte data[], int length) throws IOException {
        CommunicationChannel chan = this.commImpl.channel;
        if(chan == null)
            throw new IOException("Server not connected");
        chan.SendData(data, length);
    }

    /**
     * Delegates to the connection, which handles the case of having no channel.
     */
    public void SendFinish() throws IOException
    {
        commImpl.sendFinish();
    }

    public String ReceiveString() throws IOException
    {
        return commImpl.receiveString();
    }

    public void SendString(String data) throws IOException
    {
        commImpl.sendString(data);
    }

    public int ReceiveData(byte[] data,int offset) throws IOException {
        CommunicationChannel chan = this.commImpl.channel;
        if(chan == null)
            throw new IOException("Server not connected");
        return chan.ReceiveData(data, offset);
    }

    public void Stop()              // Прервать ожидание данных
    {
        CommunicationChannel chan = this.commImpl.channel;
        if(chan != null)
            chan.stop();
    }

    /**
     * Opens a direct socket to addrStr on the given port.
     */
    public void connectServer(String addrStr, int port, String key, String jwsToken) throws IOException, CommunicationException {
        commImpl.connectSocket(port, addrStr);
    }

    /**
     * Opens the cloud link over a WebSocket using the given token and internet key.
     */
    public void connectSkyServer(String skyAddrStr, String jwsToken, String internetKey) throws IOException, CommunicationException {
        commImpl.connectWebSocket(skyAddrStr, jwsToken, internetKey);
    }

    /**
     * Must be called after a channel exists; otherwise the keys are silently dropped.
     */
    public void initCrypto(String key, String iv, String counter)
    {
        CommunicationChannel chan = this.commImpl.channel;
        if(chan != null)
            chan.initCrypto(key, iv, counter);
    }

        public void connectSkyServer(String skyAddrStr, String jwsToken, String internetKey, ProxyConfig proxyConfig) throws IOException, CommunicationException {
            commImpl.connectWebSocketProxy(skyAddrStr, jwsToken, internetKey, proxyConfig);
        }

        /**
         * Proxy-aware form of Connect with the same fallback rules. It routes the cloud attempt
         * through proxyConfig and passes that config to the session.
         */
        public void Connect(String skyServerAddress, String xmlData, boolean useSkyServer, ProxyConfig proxyConfig,
                            Server server, Communication.DataExchangeModeEnum dataExchangeMode, String defaultFileName, String srcFileName, String skyInternetKey, final Communication.MessageReceiver receiver)
                throws IOException, CommunicationException
        {
            String errorMessage = "";
            boolean skyConnected = false;
            if(useSkyServer && skyServerAddress != null) {
                try {
                    commImpl.connectSkyServerProxy(skyServerAddress, srcFileName, receiver, proxyConfig);
                    skyConnected = true;
                }
                catch(Exception e) {
                    String message = e.getMessage();
                    errorMessage = message == null ? e.toString() : message;
                    receiver.showMessage(errorMessage);
                }
            }
            // Если подключиться к облачному серверу не удалось - подключаемся к серверу напрямую
            if(!skyConnected) {
                Context context = commImpl.context;
                if(server == null)
                    throw new CommunicationException(errorMessage);
                String connectMessage = String.format(context.getString(R.string.msgConnectServerPort), server.descr, server.address, server.port);
                receiver.showMessage(connectMessage.concat(" "));
                Logger.getLogger(context.getPackageName()).log(Level.INFO, connectMessage);
                commImpl.connectSocket(server.port, server.address);
            }
            // The session opens with a fixed timeout of 60; the configured retry limit is only
            // applied once openSession returns.
            commImpl.channel.setTimeout(60);
            commImpl.openSession(dataExchangeMode, defaultFileName, receiver, skyConnected ? xmlData : null, srcFileName, skyInternetKey, proxyConfig);
            commImpl.channel.setTimeout(commImpl.maxRetries);
        }
}
