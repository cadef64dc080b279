/*
 * Prints a PrintableDocument or PDF jobs. It picks a printer driver and a transport from saved
 * settings, turns an XML print form into a PrintForm, wraps the work in PrintJob entries and hands
 * them to a PrintThread. The thread reports back through three callbacks held here: job start
 * shows the progress dialog titled with the job name, errors raise an alert, and completion clears
 * the thread, unsubscribes progress, dismisses the dialog and runs onCompleted. The activity
 * object is the lock shared by completion, interrupt and onExternalAppFinished.
 */
package ru.drarilix.print;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;


import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.form_render.PdfPrintRenderer;
import ru.drarilix.print.form_render.PrintRenderer;
import ru.drarilix.print.form_render.PrintSection;
import ru.drarilix.print.io.PrinterInterface;
import ru.drarilix.print.io.PrinterWiFiInterface;
import ru.drarilix.print.io.WiFiInterface;
import ru.drarilix.print.printer_driver.AndroidPrinter;
import ru.drarilix.print.printer_driver.ImagePrinter;
import ru.drarilix.print.printer_driver.PdfMerged;
import ru.drarilix.print.printer_driver.PrinterDriver;

public final class DocumentPrinter {

    /**
     * The document every form print renders; PDF jobs started by printPdf do not read it.
     */
    public final PrintableDocument doc;
    public CommonMaterialActivity activity = null;
    /**
     * Acts as the busy marker: it is set just before a thread starts and cleared on the UI thread
     * when that thread completes, so print calls are refused while it is non-null.
     */
    public PrintThread thread = null;
    /**
     * Created on first use and kept for later prints.
     */
    public ProgressDialog printDialog = null;
    /**
     * Optional callback, run on the UI thread after the dialog is dismissed at the end of a run.
     */
    public Runnable onCompleted;

    /**
     * Kind 1 listener: gets the job name when a job starts and shows the dialog with that title.
     */
    public final DocumentPrinterListener onJobStart = new DocumentPrinterListener(this, 1);
    /**
     * Any message on this main-thread handler stops printing; the dialog's Stop button carries one
     * of its messages.
     */
    public final Handler stopHandler = new Handler(Looper.getMainLooper(), msg -> {
        interrupt();
        return true;
    });
    /**
     * Kind 0 listener: alerts the exception that the print thread reports.
     */
    public final DocumentPrinterListener onPrintThreadError = new DocumentPrinterListener(this, 0);
    /** Shows the page numbers of this printer's jobs; subscribed while a print runs. */
    public final kotlin.jvm.functions.Function1<Object, kotlin.Unit> onProgress = value -> {
        showPageNumber(this, (Integer) value);
        return kotlin.Unit.INSTANCE;
    };
    /**
     * Runs when the print thread ends; every step is moved to the UI thread because the dialog is
     * touched.
     */
    public final Runnable onPrintThreadCompleted = () -> activity.runOnUiThread(() -> {
        synchronized (activity) {
            // Cleared under the lock that interrupt() takes, and before the dismiss below:
            // dismissal fires the dismiss listener's interrupt(), which then finds no thread and
            // does nothing.
            thread = null;
        }
        PrintRenderer.progress.unsubscribe(onProgress);
        if (printDialog != null) printDialog.dismiss();
        if (onCompleted != null) onCompleted.run();
    });

    public DocumentPrinter(CommonMaterialActivity activity, PrintableDocument doc) {
        this.activity = activity;
        this.doc = doc;
    }

    /**
     * Parses the form XML; each child element named DocHeader, PageHeader, DocRow, PageFooter or
     * DocFooter becomes that PrintSection, absent sections stay null and other names are skipped.
     */
    public PrintForm formFromString(String form) throws MessageException {
        PrintForm ret;
        Locale formLocale;
        DocumentBuilder builder;
        Document dom = null;

        // The locale from app settings is the default; a Language attribute on the root replaces
        // it for every section.
        PrintAppPreferences prefs = new PrintAppPreferences(0, activity, false);
        formLocale = prefs.getLocale();
        try {
            ret = new PrintForm();
            ret.sectionDocHeader = null;
            ret.sectionPageHeader = null;
            ret.sectionDocRow = null;
            ret.sectionPageFooter = null;
            ret.sectionDocFooter = null;
            ret.orientation = PrinterDriver.Orientation.Portrait;

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setIgnoringElementContentWhitespace(true);
            dbf.setIgnoringComments(true);
            builder = dbf.newDocumentBuilder();
            InputSource src = new InputSource(new StringReader(form));
            src.setEncoding("UTF-8");
            dom = builder.parse(src);
            ret.sectionDocHeader = null;
            ret.sectionPageHeader = null;
            ret.sectionDocRow = null;
            ret.sectionPageFooter = null;
            ret.sectionDocFooter = null;
            Node root = dom.getDocumentElement();
            // A wrong root is raised as a DOMException so it takes the same alert-and-rethrow path
            // as parse errors.
            if (!root.getNodeName().equals("PrnForm"))
                throw new DOMException((short) 0, activity.getString(R.string.msgInvalidPrintForm));
            NamedNodeMap attrs = root.getAttributes();
            Node nd = attrs.getNamedItem("Orientation");
            // Portrait stays when Orientation is missing or holds any other value.
            if (nd != null) {
                String sval = nd.getNodeValue();
                if (sval.equals("Landscape")) {
                    ret.orientation = PrinterDriver.Orientation.Landscape;
                } else if (sval.equals("Portrait")) {
                    ret.orientation = PrinterDriver.Orientation.Portrait;
                }
            }
            nd = attrs.getNamedItem("Language");
            if (nd != null) {
                String sval = nd.getNodeValue();
                formLocale = new Locale(sval);
            }
            NodeList sects = root.getChildNodes();
            // Only element children count, so text between sections is ignored; a repeated section
            // name replaces the earlier one.
            for (int i = 0; i < sects.getLength(); i++) {
                Node n = sects.item(i);
                if (n.getNodeType() != Node.ELEMENT_NODE) continue;
                String nm = n.getNodeName();
                if (nm.equals("DocHeader")) {
                    ret.sectionDocHeader = new PrintSection();
                    ret.sectionDocHeader.parseFormSection(n, formLocale);
                } else if (nm.equals("PageHeader")) {
                    ret.sectionPageHeader = new PrintSection();
                    ret.sectionPageHeader.parseFormSection(n, formLocale);
                } else if (nm.equals("DocRow")) {
                    ret.sectionDocRow = new PrintSection();
                    ret.sectionDocRow.parseFormSection(n, formLocale);
                } else if (nm.equals("PageFooter")) {
                    ret.sectionPageFooter = new PrintSection();
                    ret.sectionPageFooter.parseFormSection(n, formLocale);
                } else if (nm.equals("DocFooter")) {
                    ret.sectionDocFooter = new PrintSection();
                    ret.sectionDocFooter.parseFormSection(n, formLocale);
                }
            }
        } catch (Exception ex) {
            // Each failure is shown to the user here and then rethrown as a MessageException
            // carrying only its message text.
            Log.alertError(activity, ex);
            throw new MessageException(ex.getMessage());
        }
        return ret;
    }

    /**
     * Builds the class named by the PrinterDriver setting, default ImagePrinter, through its
     * public Context constructor; if the class is missing, lacks that constructor or is not a
     * PrinterDriver, an ImagePrinter is used, so the result is never null.
     */
    public PrinterDriver getPrinterDriver(CommonMaterialActivity act) {
        PrinterDriver ret;
        String drvclass;
        SharedPreferences preferences = activity.getSharedPreferences("Global", Context.MODE_PRIVATE);
        try {
            drvclass = preferences.getString("PrinterDriver", ImagePrinter.class.getName());
            ret = (PrinterDriver) Class.forName(drvclass).getConstructor(Context.class).newInstance(act);
        } catch (Exception ex) {
            ret = new ImagePrinter(act);
        }
        return ret;
    }

    /**
     * No transport for a null driver or an AndroidPrinter; otherwise the PrinterInterface setting
     * is built the same reflective way, with WiFiInterface as saved default and
     * PrinterWiFiInterface as fallback.
     */
    public PrinterInterface getPrinterInterface(CommonMaterialActivity act, PrinterDriver drv) {
        if (drv == null) return null;
        if (drv instanceof AndroidPrinter) return null;
        PrinterInterface ret;
        String drvclass;
        SharedPreferences preferences = activity.getSharedPreferences("Global", Context.MODE_PRIVATE);
        try {
            drvclass = preferences.getString("PrinterInterface", WiFiInterface.class.getName());
            ret = (PrinterInterface) Class.forName(drvclass).getConstructor(Context.class).newInstance(act);
        } catch (Exception ex) {
            ret = new PrinterWiFiInterface(act);
        }
        return ret;
    }

    /**
     * The renderer's stop flag is set first, so a renderer such as FormPrintRenderer leaves at its
     * next check; then the thread is interrupted and flagged, and the driver is stopped. Nothing
     * happens when no thread runs.
     */
    public void interrupt() {
        synchronized (activity) {
            if (thread != null) {
                PrinterDriver drv;
                PrintJob jobCurrent = thread.jobCurrent;
                if (jobCurrent != null) {
                    jobCurrent.renderer.stop();
                }
                thread.interrupt();
                thread.stop = true;
                drv = thread.drv;
                if (drv != null) drv.stop();
            }
        }
    }

    /**
     * notify() needs the monitor held, hence the lock; it wakes one thread waiting on the
     * activity.
     */
    public void onExternalAppFinished() {
        synchronized (activity) {
            if (thread != null) activity.notify();
        }
    }

    /**
     * The dialog cannot be cancelled with Back, so a print ends through the Stop button or a
     * dismissal, and both lead to interrupt().
     */
    public void preparePrintDialog() {
        if (printDialog == null) {
            printDialog = new ProgressDialog(activity);
            printDialog.setCancelable(false);
            printDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.stop),
                    stopHandler.obtainMessage());
            printDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    interrupt();
                }
            });
        }
    }

    /**
     * A single PDF job; the null driver makes print(jobs, drv) use the one from settings.
     */
    public void printPdf(Uri uri, String documentName) throws MessageException {
        ArrayList<PrintJob> jobs;
        PrintJob job;
        preparePrintDialog();
        jobs = new ArrayList<PrintJob>(1);
        job = new PrintJob();
        job.name = documentName;
        job.renderer = new PdfPrintRenderer(uri, activity, printDialog, 0);
        jobs.add(job);
        print(jobs, null);
    }

    /**
     * Uses the bundled test_page resource as the form; lines are joined without separators, and
     * after an IOException whatever was already read is still parsed.
     */
    public void print(String docName) throws MessageException {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        BufferedReader reader = null;
        InputStreamReader isr = null;
        try {
            is = activity.getResources().openRawResource(R.raw.test_page);
            isr = new InputStreamReader(is);
            reader = new BufferedReader(isr);
            String s;
            while ((s = reader.readLine()) != null) sb.append(s);
            reader.close();
            isr.close();
            is.close();
        } catch (IOException ex) {
        }
        print(docName, sb.toString());
    }

    /**
     * A malformed form throws here, before any thread starts.
     */
    public void print(String docName, String docFormat) throws MessageException {
        PrinterDriver drv;
        PrinterInterface prnif;
        PrintForm form;
        drv = getPrinterDriver(activity);
        prnif = getPrinterInterface(activity, drv);
        form = formFromString(docFormat);
        print(docName, form, drv, prnif);
    }

    public void print(String docName, PrintForm form, PrinterDriver drv, PrinterInterface prnif)
            throws MessageException {
        PrintJob job;
        ArrayList<PrintJob> jobs;
        PrintAppPreferences prefs = new PrintAppPreferences(0, activity, false);
        // Printing is allowed only when the saved edition is Pro or Demo.
        if (prefs.getEdition() != DrariLixEditionEnum.Pro && prefs.getEdition() != DrariLixEditionEnum.Demo)
            throw new MessageException(activity, R.string.msgPrintOnlyPro);
        if (thread != null) throw new MessageException(activity, R.string.msgPrinterBusy);
        if (printDialog == null) {
            printDialog = new ProgressDialog(activity);
            printDialog.setCancelable(false);
            printDialog.setButton(DialogInterface.BUTTON_NEUTRAL, activity.getString(R.string.stop),
                    stopHandler.obtainMessage());
            printDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    interrupt();
                }
            });
        }
        job = new PrintJob();
        job.name = docName;
        job.renderer = new FormPrintRenderer(doc, activity, form);

        // Subscribed before the thread starts so the first page's progress reaches the dialog.
        PrintRenderer.progress.subscribe(onProgress);
        jobs = new ArrayList<PrintJob>(1);
        jobs.add(job);
        thread = new PrintThread(jobs, activity, drv, prnif);
        thread.onCompleted = onPrintThreadCompleted;
        thread.onError = onPrintThreadError;
        thread.onJobStart = onJobStart;
        thread.start();
    }

    /**
     * This path does not create the dialog, so the job-start listener shows one only if
     * preparePrintDialog or an earlier print made it.
     */
    public void print(ArrayList<PrintJob> jobs,
                      PdfMerged drv) throws MessageException {
        PrintAppPreferences prefs = new PrintAppPreferences(0, activity, false);
        if (prefs.getEdition() != DrariLixEditionEnum.Pro && prefs.getEdition() != DrariLixEditionEnum.Demo)
            throw new MessageException(activity, R.string.msgPrintOnlyPro);
        if (thread != null) throw new MessageException(activity, R.string.msgPrinterBusy);
        PrinterInterface prnif;
        PrinterDriver driver = drv;
        if (drv == null) driver = getPrinterDriver(activity);
        prnif = getPrinterInterface(activity, driver);
        thread = new PrintThread(jobs, activity, driver, prnif);
        thread.onCompleted = onPrintThreadCompleted;
        thread.onError = onPrintThreadError;
        thread.onJobStart = onJobStart;
        thread.start();
    }

    /**
     * Writes the page number into the label's placeholder; printDialog must exist.
     */
    public static void showPageNumber(DocumentPrinter printer, int pageNumber) {
        String msg = String.format(printer.activity.getString(R.string.labelPrintingPageNumber), pageNumber);
        printer.printDialog.setMessage(msg);
    }

    /**
     * One unit of work for PrintThread: a renderer and a name.
     */
    public static class PrintJob {
        public PrintRenderer renderer;
        public String name;
    }
}
