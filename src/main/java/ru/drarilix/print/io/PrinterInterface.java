/*
 * Base type for the print output channels here. It holds the context and declares how a channel
 * describes itself, passes its settings out and back through intents, stores them, opens a page's
 * streams and is closed. onPagePrinted and the lifecycle hooks do nothing unless a channel
 * overrides them.
 */
package ru.drarilix.print.io;

import android.content.Context;
import android.content.Intent;

import com.huawei.hms.opendevice.m;

import java.io.OutputStream;

import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.PrintAppPreferences;

public abstract class PrinterInterface {
    public final Context context;

    public PrinterInterface(Context context)
    {
        this.context = context;
    }

    public abstract String getSettingsDescr();

    public abstract Intent getSettingsIntent(CommonMaterialActivity component);

    public abstract void save(PrintAppPreferences printAppPreferences);

    /**
     * Receives the result intent of the screen that getSettingsIntent opens.
     */
    public abstract void setSettingsIntent(Intent intent) throws MessageException;

    public abstract OutputStream getStream(int nPageNum) throws MessageException;

    public abstract m getStreams(int nPageNum) throws MessageException;

    /** Called when the settings screen makes this the current channel. */
    public void onCreate(Context foreground) {}

    /** Called when the settings screen drops this channel for another. */
    public void onClose(Context foreground) {}

    /**
     * Called after each page; PrinterFileInterface uses it to send single pages.
     */
    public void onPagePrinted(Context foreground){}

    public abstract void close(Context foreground);
}
