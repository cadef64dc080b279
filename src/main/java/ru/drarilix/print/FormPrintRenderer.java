/*
 * Renders a PrintableDocument through a parsed PrintForm onto driver canvases, page by page.
 * render() runs document header, page header, rows and document footer in that order, checking a
 * stop flag set by stop() between phases. The height counter tracks how much of the current page
 * is used; when printRows finds the page full it adds the page footer, sends the page to the print
 * thread, takes a fresh canvas and prints a new page header. Before each section renders, the
 * document fills its expression variables.
 */
package ru.drarilix.print;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.WriterException;
import com.huawei.location.gnss.sdm.FormCanvas;

import java.util.Locale;

import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.ExpressionEvaluator;
import ru.drarilix.common.Log;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.form_render.PrintRenderer;
import ru.drarilix.print.form_render.PrintSection;

public final class FormPrintRenderer implements PrintRenderer {

    public final PrintableDocument doc;
    public final PrintForm form;
    public final Context activity;
    public final Locale locale;
    public int pageHeight = 0;
    public int height = 0;
    public int pageNumber = 1;
    /**
     * Written by stop() from another thread and read between phases, hence volatile.
     */
    public volatile boolean stop = false;

    public FormPrintRenderer(PrintableDocument doc, CommonMaterialActivity activity, PrintForm form) {
        this.form = form;
        this.activity = activity;
        this.doc = doc;
        PrintAppPreferences prefs = new PrintAppPreferences(0, activity, false);
        this.locale = prefs.getLocale();
    }

    public void printDocFooter(ExpressionEvaluator eval, FormCanvas canvas) throws WriterException {
        int save;
        PrintSection sect = form.sectionDocFooter;
        if (sect == null) return;
        doc.setDocFooterVariables(eval);
        // A section draws at the current height and returns how far it extends, which advances
        // height.
        save = height;
        height += sect.Render(canvas, eval, save, locale);
    }

    public void printDocHeader(ExpressionEvaluator eval, FormCanvas canvas) throws WriterException {
        String header;
        int save;
        PrintSection sect = form.sectionDocHeader;
        if (sect == null) return;
        // The row section's condition, or null without rows, goes to onStartDocument; without a
        // DocHeader section onStartDocument is not called.
        header = (form.sectionDocRow == null) ? null : form.sectionDocRow.condition;
        doc.onStartDocument(eval, header);
        eval.setVariable(pageNumber, "Page", "Number");
        eval.setVariable("Doc", "RowCount", Integer.toString(doc.getRowCount()));
        doc.setDocHeaderVariables(eval);
        save = height;
        height += sect.Render(canvas, eval, save, locale);
    }

    public void printPageHeader(ExpressionEvaluator eval, final FormCanvas canvas) throws WriterException {
        int save;
        PrintSection sect = form.sectionPageHeader;
        if (sect == null) return;

        // Copied because the posted runnable runs later, after pageNumber may have advanced.
        final int page = pageNumber;
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            public void run() {
                progress.emit(page);
            }
        });
        doc.onStartPage(eval);
        eval.setVariable(pageNumber, "Page", "Number");
        doc.setPageHeaderVariables(eval);
        save = height;
        height += sect.Render(canvas, eval, save, locale);
    }

    public FormCanvas printRows(ExpressionEvaluator eval, FormCanvas canvas, PagePrinter prn) throws WriterException, MessageException {
        PrintSection sectRow = form.sectionDocRow;
        if (sectRow == null) return canvas;
        int footerSize = 0;
        int docFooterSize = 0;
        PrintSection sectFooter = form.sectionPageFooter;
        // Footer heights are estimates, used only to reserve room at the page bottom.
        if (sectFooter != null) footerSize = sectFooter.estimatedHeight;
        sectFooter = form.sectionDocFooter;
        if (sectFooter != null) docFooterSize = sectFooter.estimatedHeight;
        int rowCount = doc.getRowCount();
        eval.setVariable("Doc", "RowCount", Integer.toString(rowCount));
        int rowNum = 0;
        // a new page starts when the next row would not fit; before the last row the doc footer must fit too
        while (rowNum < rowCount) {
            int save;
            eval.setVariable(rowNum + 1, "Row", "Number");
            doc.setDocRowVariables(rowNum, eval);
            save = height;
            int rh = sectRow.Render(canvas, eval, save, locale);
            height += rh;
            // The next row is assumed as tall as this one. Example: pageHeight 1000, height 800,
            // rh 50, page footer 60, doc footer 100 gives 1010, over 1000, so the page breaks
            // before the last row; after the last row no check is made.
            if (rowNum == rowCount - 2) {
                if (height + rh + footerSize + docFooterSize > pageHeight) {
                    if (form.sectionPageFooter != null) {
                        doc.setPageFooterVariables(eval);
                        save = height;
                        height += form.sectionPageFooter.Render(canvas, eval, save, locale);
                    }
                    ((PrintThread) prn).printCanvas(canvas, pageNumber);
                    height = 0;
                    // The caller gets the latest canvas through the return value.
                    canvas = ((PrintThread) prn).drv.getCanvas();
                    pageNumber++;
                    printPageHeader(eval, canvas);
                }
                rowNum++;
            } else {
                if (rowNum < rowCount - 1) {
                    if (height + rh + footerSize > pageHeight) {
                        if (form.sectionPageFooter != null) {
                            doc.setPageFooterVariables(eval);
                            save = height;
                            height += form.sectionPageFooter.Render(canvas, eval, save, locale);
                        }
                        ((PrintThread) prn).printCanvas(canvas, pageNumber);
                        height = 0;
                        canvas = ((PrintThread) prn).drv.getCanvas();
                        pageNumber++;
                        printPageHeader(eval, canvas);
                    }
                }
                rowNum++;
            }
        }
        // The page holding the last row gets its page footer here; rowNum is reused to hold the
        // start height.
        if (form.sectionPageFooter != null) {
            doc.setPageFooterVariables(eval);
            rowNum = height;
            height = rowNum + form.sectionPageFooter.Render(canvas, eval, rowNum, locale);
        }
        return canvas;
    }

    /**
     * Orientation is set before the canvas and page height are taken so both reflect it. An
     * interruption is only logged; other failures are logged and alerted on the main thread, and
     * the evaluator is closed after either handler.
     */
    @Override
    public void render(PagePrinter prn) {
        ExpressionEvaluator eval;
        FormCanvas canvas;
        stop = false;
        eval = new ExpressionEvaluator(activity);
        try {
            PrintThread thread = (PrintThread) prn;
            thread.drv.SetOrientation(form.orientation);
            height = 0;
            canvas = thread.drv.getCanvas();
            pageHeight = thread.drv.getDrawingHeight();
            pageNumber = 1;
            // Stop is noticed only between phases, so a running phase finishes first.
            if (stop) throw new InterruptedException();
            printDocHeader(eval, canvas);
            if (stop) throw new InterruptedException();
            printPageHeader(eval, canvas);
            if (stop) throw new InterruptedException();
            canvas = printRows(eval, canvas, prn);
            if (stop) throw new InterruptedException();
            printDocFooter(eval, canvas);
            if (stop) throw new InterruptedException();
            // Sends the last page only if something was drawn since the previous break.
            if (height > 0) {
                thread.printCanvas(canvas, pageNumber);
                height = 0;
            }

            // Reached only by a run that was neither stopped nor failed.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    doc.onComplete();
                }
            });
        } catch (InterruptedException ie) {
            Log.logError(ie);
        } catch (Exception ex) {
            Log.trace(ex);
            Log.logError(ex);
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> Log.alertError(activity, ex));
        }
        eval.close();
    }

    @Override
    public void stop() {
        stop = true;
    }
}
