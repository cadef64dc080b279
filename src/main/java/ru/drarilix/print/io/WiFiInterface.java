/*
 * Network printer channel that sends raw data over a TCP socket to address:port. getStream and
 * getStreams each open a new connection and store it in s, replacing any earlier one. close shuts
 * down output, closes that socket and clears s. Settings go to WiFiInterfaceSettingsActivity as
 * Address and Port extras and come back through setSettingsIntent; loading and saving them is left
 * to subclasses.
 */
package ru.drarilix.print.io;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.opendevice.m;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.MessageException;

public abstract class WiFiInterface extends PrinterInterface {
    public String address = "192.168.1.1";
    public int port = 9100;
    public Socket s = null;

    public WiFiInterface(Context context)
    {
        super(context);
    }

    @Override
    public final String toString()
    {
        return "Wi-Fi";
    }

    @Override
    public final String getSettingsDescr()
    {
        return address + ":" + Integer.toString(port);
    }

    @Override
    public final Intent getSettingsIntent(CommonMaterialActivity component)
    {
        Intent intent = new Intent();
        intent.setClass(component, WiFiInterfaceSettingsActivity.class);
        intent.putExtra("Address", address);
        intent.putExtra("Port", port);
        return intent;
    }

    @Override
    public final void setSettingsIntent(Intent intent)
    {
        // A missing Address extra sets address to null, while a missing Port keeps the current
        // port.
        address = intent.getStringExtra("Address");
        port = intent.getIntExtra("Port", port);
    }

    @Override
    public final OutputStream getStream(int nPageNum) throws MessageException
    {
        try {
            s = new Socket();
            InetAddress addr = InetAddress.getByName(address);
            SocketAddress sockaddr = new InetSocketAddress(addr, port);
            // connect is called without a timeout, so it waits as long as the system allows; the
            // read timeout is set only once the connection is up.
            s.connect(sockaddr);
            s.setSoTimeout(600000); // 10 min
            return s.getOutputStream();
        } catch (Exception e){
            throw new MessageException(e.getMessage());
        }
    }

    @Override
    public final m getStreams(int nPageNum) throws MessageException
    {
        try {
            // This constructor resolves the host and connects in one step.
            s = new Socket(address, port);
            s.setSoTimeout(600000); // 10 min
            m streams = new m(8);
            streams.a = s.getInputStream();
            streams.b = s.getOutputStream();
            return streams;
        } catch (Exception e){
            throw new MessageException(e.getMessage());
        }
    }

    @Override
    public final void close(Context foreground)
    {
        // Output is shut down before close so the printer sees the end of the data. A failure in
        // either step is ignored, so s is still cleared.
        if(s != null){
            try {
                s.shutdownOutput();
            }  catch (IOException e){
                //  TODO: process I/O exception
            }
            try {
                s.close();
            }  catch (IOException e){
                //  TODO: process I/O exception
            }
        }
        s = null;
    }
}
