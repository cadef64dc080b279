/*
 * Output channel that prints each page into a file and, when startExternalApplication is set,
 * hands the files to the app chosen as action through FileInterfaceActivity. getStream and
 * getStreams open one file per page and record its path in pages. In single-page mode
 * onPagePrinted sends each page at once; in multi-page mode close sends all recorded pages
 * together. Settings go out through getSettingsIntent to FileInterfaceSettings, come back via
 * setSettingsIntent, and are stored by save under the FilePrinter* keys. Each send blocks the
 * calling thread until printedReceiver is notified.
 */
package ru.drarilix.print.io;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.huawei.hms.opendevice.m;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.PrintAppPreferences;

public final class PrinterFileInterface extends PrinterInterface {
    /**
     * Holds the intent action, then '@', then the package, as built by FileInterfaceSettings; an
     * empty value means no app has been chosen.
     */
    public String action = "";
    public String filePath;
    public String currentPagePath;
    public boolean multiPageMode = false;
    /**
     * Paths opened so far, in page order; close uses its size to decide whether and how to send
     * them.
     */
    public final ArrayList<String> pages = new ArrayList<>();
    /**
     * When false, getStream needs no action and nothing is sent to another app. In multi-page mode
     * every page is then written to the same unsuffixed path.
     */
    public boolean startExternalApplication = true;

    /**
     * Passed in every send intent and used as the monitor that the sender waits on.
     */
    public final FileInterfaceResultReceiver printedReceiver = new FileInterfaceResultReceiver(null);

    /**
     * Uses the app's external files directory and falls back to internal storage when that is
     * unavailable; for example, ext "png" gives <dir>/print.png.
     */
    public static  String getDefaultFilePrinterFilePath(Context context, String ext)
    {
        File file = context.getExternalFilesDir(null);
        File dir = file != null ? file : context.getFilesDir();
        return dir.getAbsolutePath() + "/" + "print" + "." + ext;
    }

    public PrinterFileInterface(Context component)
    {
        super(component);
        // This default only seeds the lookup below; a saved FilePrinterFilePath replaces it.
        filePath = currentPagePath = getDefaultFilePrinterFilePath(component, "png");
        // Built by class name for printing (DocumentPrinter, PrintAppPreferences): the saved settings.
        SharedPreferences prefs = component.getSharedPreferences("Global", Context.MODE_PRIVATE);
        filePath = currentPagePath = prefs.getString("FilePrinterFilePath", filePath);
        action = prefs.getString("FilePrinterAction", "");
        multiPageMode = prefs.getBoolean("FilePrinterMultiPageMode", false);

    }

    @Override
    public final String toString()
    {
        return context.getString(R.string.file);
    }

    @Override
    public final String getSettingsDescr()
    {
        PackageManager pm = context.getPackageManager();
        // If the stored value has no '@', the whole value is treated as a package name. An unknown
        // or empty package gives a blank label.
        String actn = action != null ? action : "";
        String[] action_parts = actn.split("@");
        String pkgName = (action_parts.length > 1) ? action_parts[1] : actn;
        String actionApplicationLabel;
        try {
            actionApplicationLabel = pm.getApplicationLabel(pm.getPackageInfo(pkgName, 0).applicationInfo).toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            actionApplicationLabel = "";
        }
        return context.getString(R.string.file) + ": " + filePath + "\n" + context.getString(R.string.labelAction) + " " + actionApplicationLabel;
    }

    @Override
    public final Intent getSettingsIntent(CommonMaterialActivity component)
    {
        Intent intent = new Intent();

        intent.setClass(component, FileInterfaceSettings.class);
        // Action and MultiPageMode make the round trip through FileInterfaceSettings; FilePath is
        // only displayed there.
        intent.putExtra("FilePath", filePath);
        intent.putExtra("Action", action);
        intent.putExtra("MultiPageMode", multiPageMode);
        return intent;
    }

    @Override
    public final void save(PrintAppPreferences printAppPreferences)
    {
        // Writes one batch per key, and each batch is committed only when autoSave is set.
        printAppPreferences.setPrinterInterface(this);
        printAppPreferences.prepareEditor();
        printAppPreferences.editor.putString("FilePrinterAction", action);
        boolean autoSave = printAppPreferences.autoSave;
        if (autoSave)
            printAppPreferences.editor.commit();
        printAppPreferences.prepareEditor();
        printAppPreferences.editor.putString("FilePrinterFilePath", filePath);
        if (autoSave)
            printAppPreferences.editor.commit();
        printAppPreferences.prepareEditor();
        printAppPreferences.editor.putBoolean("FilePrinterMultiPageMode", multiPageMode);
        if (autoSave)
            printAppPreferences.editor.commit();
    }

    @Override
    public final void setSettingsIntent(Intent intent)
    {
        // A missing Action becomes empty so that the length checks in getStream and getStreams
        // never see null; filePath is not read back.
        action = intent.getStringExtra("Action");
        if (action == null)
            action = "";
        multiPageMode = intent.getBooleanExtra("MultiPageMode", false);
    }

    @Override
    public final OutputStream getStream(int nPageNum) throws MessageException
    {
        // With no chosen app, a file written here would have nowhere to go, so this fails with a
        // localized message before any file is created.
        if (startExternalApplication && action.length() == 0)
            throw new MessageException(context, R.string.msgNoPrinterAction);

        try {
            // The path is recorded before the file is opened, and the name depends on the page
            // number through getPagePath.
            currentPagePath = getPagePath(nPageNum, filePath);
            pages.add(currentPagePath);
            // Passing false truncates, so a file left by an earlier print with the same page
            // number is overwritten.
            return new FileOutputStream(currentPagePath, false);
        } catch (Exception e) {
            throw new MessageException(e.getMessage());
        }
    }

    @Override
    public final m getStreams(int nPageNum) throws MessageException
    {
        if (startExternalApplication && action.length() == 0)
            throw new MessageException(context, R.string.msgNoPrinterAction);
        try {
            currentPagePath = getPagePath(nPageNum, filePath);
            pages.add(currentPagePath);
            m streams = new m(8);
            streams.a = null;
            streams.b = new FileOutputStream(currentPagePath, false);
            return streams;
        } catch (Exception e) {
            throw new MessageException(e.getMessage());
        }
    }

    @Override
    public final void onPagePrinted(Context foreground)
    {
        // Single-page mode sends each page as soon as it is printed; multi-page mode leaves
        // sending to close.
        if (startExternalApplication && !multiPageMode) {
            File file = new File(currentPagePath);
            Uri uri;
            // Before Android 7 a plain file URI is used. From 7 on, the file goes through the
            // app's FileProvider under the authority <package>.fileprovider, because file URIs
            // can't be shared with other apps there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                uri = Uri.fromFile(file);
            else
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            if (uri != null)
                startPrintingApplication(foreground, uri);
        }
    }

    @Override
    public final void close(Context foreground)
    {
        // Nothing was opened, so there is nothing to send.
        if (pages.size() == 0)
            return;
        if (startExternalApplication && multiPageMode) {
            // A single page goes through startPrintingApplication. Several pages go out together
            // as the "uris" list; for example, pages 1 to 3 send print_1.png, print_2.png and
            // print_3.png in one intent.
            if (pages.size() == 1) {
                File file = new File(currentPagePath);
                Uri uri;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    uri = Uri.fromFile(file);
                else
                    uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                if (uri != null)
                    startPrintingApplication((Activity) foreground, uri);
            } else {
                ArrayList<Uri> uris = new ArrayList<>();
                for (String path : pages) {
                    File file = new File(path);
                    Uri uri;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        uri = Uri.fromFile(file);
                    else
                        uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                    if (uri != null)
                        uris.add(uri);
                }
                Activity activity = (Activity) foreground;
                Intent intent = new Intent(context, FileInterfaceActivity.class);
                intent.putParcelableArrayListExtra("uris", uris);
                intent.putExtra("action", action);
                intent.putExtra("printedReceiver", printedReceiver);
                // The activity is started and the wait begins while the lock on printedReceiver is
                // held. wait releases that lock while blocked, so code that notifies the receiver
                // can take it, and an interrupt simply ends the wait.
                synchronized (printedReceiver) {
                    try {
                        activity.startActivity(intent);
                        printedReceiver.wait();
                    } catch (InterruptedException ignored) {}
                }
            }
        }
    }

    public final void startPrintingApplication(Context foreground, Uri uri)
    {
        // A single file travels as the "uri" extra, unlike the "uris" list that close builds.
        Intent intent = new Intent(context, FileInterfaceActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("action", action);
        intent.putExtra("printedReceiver", printedReceiver);
        synchronized (printedReceiver) {
            try {
                foreground.startActivity(intent);
                printedReceiver.wait();
            } catch (InterruptedException ignored) {}
        }
    }

    /**
     * Inserts _<page> before the last dot, so page 2 of /x/print.png becomes /x/print_2.png. The
     * path is left as it is when multi-page mode is on without an external app, or when the dot is
     * missing or sits at index 0.
     */
    public final String getPagePath(int pageNumber, String path)
    {
        if (!multiPageMode || startExternalApplication) {
            int lastDotIndex = path.lastIndexOf('.');
            if (lastDotIndex >= 1) {
                StringBuilder sb = new StringBuilder();
                sb.append(path.substring(0, lastDotIndex));
                sb.append("_");
                sb.append(Integer.toString(pageNumber));
                sb.append(path.substring(lastDotIndex));
                path = sb.toString();
            }
        }
        return path;
    }
}
