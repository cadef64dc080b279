/*
 * Transport operations shared by socket and cloud links: raw and string sends and receives,
 * flushing, finishing, timeouts, stream encryption setup and interrupting a wait.
 */
package ru.drarilix.communication;

import java.io.IOException;

public interface CommunicationChannel {

    void SendData(byte[] data, int length) throws IOException;

    String ReceiveString() throws IOException;

    void SendString(String packet) throws IOException;

    boolean DataPresent();

    void Disconnect();

    void Flush() throws IOException;

    int  ReceiveData(byte[] buffer, int offset) throws IOException;

    void SendFinish() throws IOException;

    void setTimeout(int timeout);

    void initCrypto(String key, String iv, String counter);

    void stop();

    }
