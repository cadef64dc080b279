/*
 * Drives a fiscal printer over a pair of byte streams obtained from PrinterInterface. Each device
 * operation opens the streams, sends one or more framed commands through sendCommand, then closes
 * the interface. sendCommand builds the frame with createCommand, writes it, reads the reply with
 * recvResponse, fills the fpstatus flags from the reply's status bytes and throws
 * CommUniFiscalPrinterException unless the reply's result field is "0000". Sale, Order and Return
 * send receipt rows from a PrintableDocumentCheck through an ExpressionEvaluator and number the
 * items with a counter kept in the "Global" shared preferences under DatecsItemNumber; zReport
 * resets that counter to zero. State shared between calls is the rolling distinctiveByte, the
 * recvBuffer and the fpstatus flags.
 */
package ru.drarilix.print.fr_driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.opendevice.m;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;

import okhttp3.ConnectionPool;

import ru.drarilix.catalog.huawei.R;
import ru.drarilix.common.BuyerCheckRecipient;
import ru.drarilix.common.ExpressionEvaluator;
import ru.drarilix.common.MessageException;
import ru.drarilix.print.FRSettingsActivity;
import ru.drarilix.print.PrintAppPreferences;
import ru.drarilix.print.PrintableDocument;
import ru.drarilix.print.PrintableDocumentCheck;
import ru.drarilix.print.io.PrinterInterface;

/**
 * Device methods turn CommUniFiscalPrinterException into MessageException carrying the same
 * message, after closing the printer interface.
 */
public final class DatecsCmp10m extends FRDriver {
    /**
     * Six ASCII zero bytes written into every frame after the opcode; createCommand rejects an
     * array shorter than six with code 1005.
     */
    public final byte[] password = new byte[]{'0', '0', '0', '0', '0', '0'};
    public final boolean[][] fpstatus;
    /**
     * Reused by every recvResponse call: each reply is written from index 0 over the previous one,
     * and a reply that fills all 1024 bytes fails with code 1009.
     */
    public final byte[] recvBuffer = new byte[1024];
    /**
     * Third byte of every frame. sendCommand advances it after each write; it runs from 0x20 up to
     * 0x7F and then starts again at 0x20.
     */
    public byte distinctiveByte = 32;
    /**
     * Used for the shared preferences, the string resource in toString, ExpressionEvaluator and
     * each printerInterface.close call.
     */
    public final Context context;

    public DatecsCmp10m(Context context) {
        this.context = context;
        // device status: six status bytes of eight flags each
        // sendCommand refills these arrays from each reply. There are six because it reads at most
        // six bytes after 0x04.
        boolean[][] channels = new boolean[6][];
        for (int i = 0; i < channels.length; i++) {
            boolean[] statusInfo = new boolean[8];
            Arrays.fill(statusInfo, false);
            channels[i] = statusInfo;
        }
        fpstatus = channels;
    }

    /**
     * Pads the fraction to precision digits, or rounds it half up to precision digits when it is
     * longer. (2,"1.5") gives "1.50", (3,"2") gives "2.000", (2,".5") gives "0.50", and
     * (2,"1.239") gives "1.24". A leading minus
     * is kept, so cashOut's -5.0 becomes "-5.00".
     */
    public static String toStringDouble(int precision, String Src) {
        String Dst = new String(Src);
        // 46 is '.'; its position chooses which of the three branches below pads the text.
        int DotPos = Src.indexOf(46);
        // A leading dot such as ".5" gets a "0" in front, and DotPos is found again because the
        // string has shifted by one.
        if (DotPos == 0) {
            Dst = "0".concat(Dst);
            DotPos = Dst.indexOf(46);
        } else if (DotPos < 0) {
            Dst = Dst.concat(".");
            DotPos = Dst.indexOf(46);
            for (int i = 0; i < precision; ++i) {
                Dst = Dst.concat("0");
            }
        } else {
            // Appends zeros until the fraction has precision digits; a longer fraction skips this
            // loop and is rounded below.
            for (int i = Src.length() - DotPos - 1; i < precision; ++i) {
                Dst = Dst.concat("0");
            }
        }
        int Diff;
        // Diff counts the surplus fraction digits. Only a positive Diff sends the text through
        // BigDecimal, so padded results keep their exact characters.
        if ((Diff = Dst.length() - DotPos - 1 - precision) > 0) {
            Dst = new BigDecimal(Dst).setScale(precision, RoundingMode.HALF_UP).toPlainString();
        }
        return Dst;
    }

    /** {@inheritDoc} */
    @Override
    public boolean OfdExchange(PrinterInterface printerInterface, String ofdData, ConnectionPool exchData) {
        // Returns true without touching the device, ofdData or the connection pool.
        return true;

    }

    /** {@inheritDoc} */
    @Override
    public boolean setupFr(PrinterInterface printerInterface, String codeKKT, PrintAppPreferences preferences) throws MessageException {
        // In every command below its b member is cast to OutputStream and its a member to
        // InputStream; the interface is closed on both the success path and the failure path.
        m conn = printerInterface.getStreams(1);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The commands run in order. The first failure closes the interface and rethrows, and
            // the remaining commands are not sent.
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x47, "0;1;20.00;ПДВ А;-1;", password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x47, "1;1;7.00;ПДВ Б;-1;", password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x47, "2;1;0.00;ПДВ В;-1;", password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x47, "3;0;0.00;;-1;", password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x47, "4;0;0.00;;-1;", password, baos);

            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x2D, "0;83;Готівка;", password, baos);
            baos.reset();
            // codeKKT is inserted unchanged as the third ';'-separated field.
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x2F, "0;000000;" + codeKKT + ";", password, baos);

        } catch (CommUniFiscalPrinterException e) {
            printerInterface.close(context);
            throw new MessageException(e.getMessage());
        }
        // true is returned only after all seven commands were answered with "0000".
        printerInterface.close(context);
        return true;

    }

    /** {@inheritDoc} */
    @Override
    public void Order(PrinterInterface printerInterface, PrintableDocumentCheck checkInfo, String ofdInfo, BuyerCheckRecipient recipient) throws MessageException {
        // SaleOrder throws on a device error, so the main-thread callback below is posted only for
        // a fully acknowledged receipt. The check number it reports is always empty.
        SaleOrder(printerInterface, checkInfo);
        (new Handler(Looper.getMainLooper())).post(() ->
                checkInfo.onCheckNumber(""));
    }

    /** {@inheritDoc} */
    @Override
    public void xReport(PrinterInterface printerInterface, String Header) throws MessageException {
        m conn = printerInterface.getStreams(1);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.reset();
            // Same opcode as zReport with "1;" instead of "0;"; Header is not used.
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0xA1, "1;", password, baos);
        } catch (CommUniFiscalPrinterException e) {
            printerInterface.close(context);
            throw new MessageException(e.getMessage());
        }
        printerInterface.close(context);
    }

    /** {@inheritDoc} */
    @Override
    public void zReport(PrinterInterface printerInterface, String Header) throws MessageException {
        m conn = printerInterface.getStreams(1);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0xA1, "0;", password, baos);
        } catch (CommUniFiscalPrinterException e) {
            printerInterface.close(context);
            throw new MessageException(e.getMessage());
        }
        // Runs only after the device accepted the command, so item numbering in SaleOrder and
        // Return restarts at 1 only after a successful close. After a failure the counter keeps
        // its value.
        SharedPreferences.Editor edt = context.getSharedPreferences("Global", Context.MODE_PRIVATE).edit();
        edt.putInt("DatecsItemNumber", 0);
        edt.commit();
        printerInterface.close(context);
    }

    /** {@inheritDoc} */
    @Override
    public void closeRegistration(PrinterInterface printerInterface, String ofdInfo) throws MessageException {
        m conn = printerInterface.getStreams(1);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.reset();
            // A single command with no counter change; ofdInfo is not used.
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x6B, "0;", password, baos);
        } catch (CommUniFiscalPrinterException e) {
            printerInterface.close(context);
            throw new MessageException(e.getMessage());
        }
        printerInterface.close(context);
    }

    /** {@inheritDoc} */
    @Override
    public void Return(PrinterInterface printerInterface, PrintableDocumentCheck checkInfo, String ofdInfo, BuyerCheckRecipient recipient) throws MessageException {
        m conn = printerInterface.getStreams(1);
        CommUniFiscalPrinterException ex = null;
        SharedPreferences cfgShared = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
        int ItemNumber = 0;
        try {
            // Counter left by receipts since the last zReport; any failure while reading it falls
            // back to 0.
            ItemNumber = cfgShared.getInt("DatecsItemNumber", 0);
        } catch (Exception ignored) {
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ExpressionEvaluator EE = new ExpressionEvaluator(context);
            baos.reset();
            // Opens the receipt. The third field here is 1 where SaleOrder sends 0, and that is
            // the only difference between the two command sequences.
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x63, "0;0;1;", password, baos);
            // Variables are filled in document order: document start, header, page start, page
            // header, each row, page footer, then document footer. Doc.Sum is read only after the
            // footers.
            checkInfo.onStartDocument(EE, null);
            EE.setVariable(1, "Page", "Number");
            checkInfo.setDocHeaderVariables(EE);
            checkInfo.onStartPage(EE);
            EE.setVariable(1, "Page", "Number");
            checkInfo.setPageHeaderVariables(EE);
            int RowCount = checkInfo.getRowCount();
            for (int i = 0; i < RowCount; ++i) {
                EE.setVariable(i + 1, "Row", "Number");
                checkInfo.setDocRowVariables(i, EE);
                // Semicolons are removed because the command fields are separated by ';'. The unit
                // is then cut to 5 characters.
                String UnitDescr = EE.getStringVariable("Row", "UnitDescr");
                UnitDescr = UnitDescr.replace(";", "");
                UnitDescr = UnitDescr.substring(0, Math.min(UnitDescr.length(), 5));
                String Name = EE.getStringVariable("Row", "GoodFullName");
                // The name is cut to 75 characters before semicolons are removed, so a name that
                // contains ';' ends up shorter than 75.
                Name = Name.substring(0, Math.min(Name.length(), 75));
                Name = Name.replace(";", "");
                boolean isGoodFract = (EE.getIntVariable("Row", "GoodFract") == 1);
                double Count = EE.getDoubleVariable("Row", "Count");
                double BonusCount = EE.getDoubleVariable("Row", "Bonus");
                double Price = EE.getDoubleVariable("Row", "Price");
                // The rounded rate selects the tax index: 0 gives "2", 7 gives "1", and any other
                // value gives "0", so 20.0 maps to "0". These are the indices setupFr sends first
                // with 20.00, 7.00 and 0.00.
                int VATValue = (int) Math.round(EE.getDoubleVariable("Row", "VATValue"));
                // A row with neither a quantity nor a bonus is skipped and uses no item number. A
                // row with both uses one number for two sale lines.
                if (Count > 0 || BonusCount > 0) {
                    ItemNumber++;
                    // For example, item 7 named "Milk" with VAT 20, GoodFract not 1 and unit "pcs"
                    // gives "7;Milk;0;0;00;pcs;".
                    String NewCommand = String.valueOf(ItemNumber) + ";" +
                            Name + ";" + (VATValue == 0 ? "2" : (VATValue == 7 ? "1" : "0")) + ";" + "0;" + (isGoodFract ? "01" : "00") + ";" + UnitDescr + ";";
                    baos.reset();
                    sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x24, NewCommand, password, baos);
                }
                if (Count > 0) {
                    // Quantity takes 3 decimals and price takes 2, so Count 2.0 and Price 15.5
                    // give "7;2.000;15.50;".
                    String NewCommand = String.valueOf(ItemNumber) + ";" + toStringDouble(3, String.valueOf(Count)) + ";" + toStringDouble(2, String.valueOf(Price)) + ";";
                    baos.reset();
                    sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x64, NewCommand, password, baos);
                }
                if (BonusCount > 0) {
                    // The bonus quantity is sent as a separate line for the same item at price
                    // "0.00".
                    String NewCommand = String.valueOf(ItemNumber) + ";" + toStringDouble(3, String.valueOf(BonusCount)) + ";" + "0.00;";
                    baos.reset();
                    sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x64, NewCommand, password, baos);
                }
            }
            checkInfo.setPageFooterVariables(EE);
            checkInfo.setDocFooterVariables(EE);
            double DocSum = EE.getDoubleVariable("Doc", "Sum");
            baos.reset();
            // The closing sequence is 0x6D, then 0x67 with the document total, then 0x65. The
            // total comes from Doc.Sum, not from adding up the lines sent.
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x6D, "0;", password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x67, "0;" + toStringDouble(2, String.valueOf(DocSum)) + ";", password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x65, "0;", password, baos);
        } catch (CommUniFiscalPrinterException e) {
            // The error is kept so that the interface is closed and the counter saved before it is
            // rethrown.
            ex = e;
        }
        printerInterface.close(context);
        SharedPreferences.Editor edt = cfgShared.edit();
        // Saved even after a failure, so item numbers already handed out are not handed out again
        // by the next receipt.
        edt.putInt("DatecsItemNumber", ItemNumber);
        edt.commit();
        if (ex != null) {
            throw new MessageException(ex.getMessage());
        }
        (new Handler(Looper.getMainLooper())).post(() ->
                checkInfo.onCheckNumber(""));
    }

    /** {@inheritDoc} */
    @Override
    public void Payment(PrinterInterface printerInterface, PrintableDocumentCheck checkInfo, String ofdInfo, BuyerCheckRecipient recipient) throws MessageException {
        Context context = this.context;
        m conn = printerInterface.getStreams(1);
        try {
            // Rows are evaluated only so the footers can produce Doc.Sum; no command is sent for
            // any row.
            ExpressionEvaluator EE = new ExpressionEvaluator(context);
            checkInfo.onStartDocument(EE, null);
            EE.setVariable(1, "Page", "Number");
            checkInfo.setDocHeaderVariables(EE);
            checkInfo.onStartPage(EE);
            EE.setVariable(1, "Page", "Number");
            checkInfo.setPageHeaderVariables(EE);
            int RowCount = checkInfo.getRowCount();
            for (int i = 0; i < RowCount; ++i) {
                EE.setVariable(i + 1, "Row", "Number");
                checkInfo.setDocRowVariables(i, EE);
            }
            checkInfo.setPageFooterVariables(EE);
            checkInfo.setDocFooterVariables(EE);
            double SumCheck = EE.getDoubleVariable("Doc", "Sum");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.reset();
            // The device is addressed only after evaluation, so an exception thrown while
            // evaluating sends nothing to it.
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x63, "0;0;0;", password, baos);
            baos.reset();
            try {
                // Any device error from this item command is ignored, and the sale line below
                // still refers to item 000000.
                sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x24, "000000;Оплата;0;0;00;;", password, baos);
            } catch (CommUniFiscalPrinterException e) {
            }
            // One unit at the whole sum: SumCheck 120.0 gives "000000;1.000;120.00;".
            String Command = "000000;1.000;" + toStringDouble(2, String.valueOf(SumCheck)) + ";";
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x64, Command, password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x6D, "0;", password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x67, "0;" + toStringDouble(2, String.valueOf(SumCheck)) + ";", password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x65, "0;", password, baos);
        } catch (CommUniFiscalPrinterException e) {
            throw new MessageException(e.getMessage());
        } finally {
            // Closes the interface after success, after a device error and after any other
            // exception.
            printerInterface.close(context);
        }
        (new Handler(Looper.getMainLooper())).post(() ->
                checkInfo.onCheckNumber(""));
    }

    /** {@inheritDoc} */
    @Override
    public String cashIn(PrinterInterface printerInterface, double Amount, String info) throws MessageException {
        Context context = this.context;
        m conn = printerInterface.getStreams(1);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Amount 12.5 becomes "12.50" and is sent as "0;12.50;". info is not used and an empty
            // string is returned.
            String Command = toStringDouble(2, String.valueOf(Amount));
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x6E, "0" + ";" + Command + ";", password, baos);
        } catch (CommUniFiscalPrinterException e) {
            printerInterface.close(context);
            throw new MessageException(e.getMessage());
        }
        printerInterface.close(context);
        return "";
    }

    /** {@inheritDoc} */
    @Override
    public String cashOut(PrinterInterface printerInterface, double Amount, String info) throws MessageException {
        Context context = this.context;
        m conn = printerInterface.getStreams(1);
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Uses the same opcode and field layout as cashIn; the direction is carried only by
            // the negated amount.
            String Command = toStringDouble(2, String.valueOf(-Amount));
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x6E, "0" + ";" + Command + ";", password, baos);
        } catch (CommUniFiscalPrinterException e) {
            printerInterface.close(context);
            throw new MessageException(e.getMessage());
        }
        printerInterface.close(context);
        return "";
    }

    /** {@inheritDoc} */
    @Override
    public void Sale(PrinterInterface printerInterface, PrintableDocumentCheck checkInfo, String ofdInfo, BuyerCheckRecipient recipient) throws MessageException {
        SaleOrder(printerInterface, checkInfo);
        (new Handler(Looper.getMainLooper())).post(() ->
                checkInfo.onCheckNumber(""));

    }

    /**
     * Shared by Sale and Order. Unlike them it posts no callback, accepts any PrintableDocument
     * and rethrows a device error as MessageException only after the interface is closed and the
     * counter is saved.
     */
    public void SaleOrder(PrinterInterface printerInterface, PrintableDocument checkInfo) throws MessageException {
        Context context = this.context;
        m conn = printerInterface.getStreams(1);
        CommUniFiscalPrinterException ex = null;
        SharedPreferences cfgShared = context.getSharedPreferences("Global", Context.MODE_PRIVATE);
        int ItemNumber = 0;
        try {
            ItemNumber = cfgShared.getInt("DatecsItemNumber", 0);
        } catch (Exception ignored) {
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ExpressionEvaluator EE = new ExpressionEvaluator(context);
            baos.reset();
            // The third field is 0 here. The receipt is opened before any document variable is
            // evaluated, and rows, totals and counter handling follow the same steps as Return.
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x63, "0;0;0;", password, baos);
            checkInfo.onStartDocument(EE, null);
            EE.setVariable(1, "Page", "Number");
            checkInfo.setDocHeaderVariables(EE);
            checkInfo.onStartPage(EE);
            EE.setVariable(1, "Page", "Number");
            checkInfo.setPageHeaderVariables(EE);
            int RowCount = checkInfo.getRowCount();
            for (int i = 0; i < RowCount; ++i) {
                EE.setVariable(i + 1, "Row", "Number");
                checkInfo.setDocRowVariables(i, EE);
                String UnitDescr = EE.getStringVariable("Row", "UnitDescr");
                UnitDescr = UnitDescr.replace(";", "");
                UnitDescr = UnitDescr.substring(0, Math.min(UnitDescr.length(), 5));
                String Name = EE.getStringVariable("Row", "GoodFullName");
                Name = Name.substring(0, Math.min(Name.length(), 75));
                Name = Name.replace(";", "");
                boolean isGoodFract = (EE.getIntVariable("Row", "GoodFract") == 1);
                double Count = EE.getDoubleVariable("Row", "Count");
                double BonusCount = EE.getDoubleVariable("Row", "Bonus");
                double Price = EE.getDoubleVariable("Row", "Price");
                int VATValue = (int) Math.round(EE.getDoubleVariable("Row", "VATValue"));
                if (Count > 0 || BonusCount > 0) {
                    ItemNumber++;
                    String NewCommand = String.valueOf(ItemNumber) + ";" +
                            Name + ";" + (VATValue == 0 ? "2" : (VATValue == 7 ? "1" : "0")) + ";" + "0;" + (isGoodFract ? "01" : "00") + ";" + UnitDescr + ";";
                    baos.reset();
                    sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x24, NewCommand, password, baos);
                }
                if (Count > 0) {
                    String NewCommand = String.valueOf(ItemNumber) + ";" + toStringDouble(3, String.valueOf(Count)) + ";" + toStringDouble(2, String.valueOf(Price)) + ";";
                    baos.reset();
                    sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x64, NewCommand, password, baos);
                }
                if (BonusCount > 0) {
                    String NewCommand = String.valueOf(ItemNumber) + ";" + toStringDouble(3, String.valueOf(BonusCount)) + ";" + "0.00;";
                    baos.reset();
                    sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x64, NewCommand, password, baos);
                }
            }
            checkInfo.setPageFooterVariables(EE);
            checkInfo.setDocFooterVariables(EE);
            double DocSum = EE.getDoubleVariable("Doc", "Sum");
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x6D, "0;", password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x67, "0;" + toStringDouble(2, String.valueOf(DocSum)) + ";", password, baos);
            baos.reset();
            sendCommand((OutputStream) conn.b, (InputStream) conn.a, (byte) 0x65, "0;", password, baos);
        } catch (CommUniFiscalPrinterException e) {
            ex = e;
        }
        printerInterface.close(context);
        SharedPreferences.Editor edt = cfgShared.edit();
        edt.putInt("DatecsItemNumber", ItemNumber);
        edt.commit();
        if (ex != null) {
            throw new MessageException(ex.getMessage());
        }
    }

    /**
     * Does nothing and sends no command.
     */
    @Override
    public void repeatDocument(PrinterInterface printerInterface, PrintableDocumentCheck checkInfo, String ofdInfo) {

    }

    /**
     * Вызов опций запуска окна настройки фискального регистратора
     *
     * @param activity         - Родительская деятельность
     * @param printerInterface - Интерфейс принтера
     */
    @Override
    public Intent getSettingsIntent(FRSettingsActivity activity, PrinterInterface printerInterface) {
        // There is no settings screen for this driver, so callers receive null.
        return null;
    }

    /**
     * Сохранить настройки фискального регистратора
     */
    @Override
    public void save(PrintAppPreferences cfg) {
        // Stores this driver instance as the chosen driver in the given preferences.
        cfg.setFRDriver(this);
    }

    /**
     * Остановить фискальный регистратор
     */
    @Override
    public void stop() {
    }

    /**
     * Текстовое представление класса фискального регистратора
     *
     * @return - Текстовое представление класса фискального регистратора
     */
    @Override
    public String toString() {
        // The display name comes from a string resource, so it follows the device locale.
        return context.getString(R.string.datecsCmp10m);
    }

    /* *********************************************************************************************
     * Формирование команды для ФР
     * *********************************************************************************************
     */
    public void createCommand(byte opcode, String Data, byte[] password, ByteArrayOutputStream baos) throws IOException, CommUniFiscalPrinterException {
        // password too short
        if (password.length < 6) throw new CommUniFiscalPrinterException(1005);
        // Frame header: 0x01, a length byte derived from the character count of Data, the rolling
        // distinctiveByte and the opcode. The password and ';' follow, so the data starts at index
        // 11.
        byte[] buffData;
        int DataLen = Data.length();
        baos.write(new byte[]{(byte) 0x01, (byte) (DataLen + 43), distinctiveByte, opcode});
        baos.write(password);
        baos.write(';');
        try {
            // Encoded as Cp1251. An encoding failure becomes code 1007 instead of an IOException.
            buffData = Data.getBytes("Cp1251");
        } catch (Exception e) {
            // code page unavailable
            throw new CommUniFiscalPrinterException(1007);
        }
        baos.write(buffData);
        baos.write(new byte[]{0x05});
        // 0x05 ends the data. The four bytes after it are placeholders that the checksum
        // overwrites below.
        baos.write(new byte[]{0x30, 0x30, 0x30, 0x30});
        byte[] CommandBuffData = baos.toByteArray();
        //считаем контрольную сумму пакета
        int CheckSum = 0x00;
        // Adds the bytes from index 1 through 11+DataLen as unsigned values, which covers
        // everything after the leading 0x01 up to and including the 0x05.
        for (int i = 1; i < 12 + DataLen; ++i) {
            CheckSum += (CommandBuffData[i] & 0xFF);
        }
        // Each 4-bit group of the sum, highest first, is ORed into 0x30. A sum of 0x1A3F yields
        // 0x31, 0x3A, 0x33 and 0x3F, and bits above 0xFFFF are dropped.
        CommandBuffData[12 + DataLen] = (byte) (0x30 | (byte) ((CheckSum & 0xF000) >>> 12));
        CommandBuffData[13 + DataLen] = (byte) (0x30 | (byte) ((CheckSum & 0x0F00) >>> 8));
        CommandBuffData[14 + DataLen] = (byte) (0x30 | (byte) ((CheckSum & 0x00F0) >>> 4));
        CommandBuffData[15 + DataLen] = (byte) (0x30 | (byte) (CheckSum & 0x000F));
        // The patched array replaces the buffer contents and 0x03 is appended, so baos holds
        // exactly one finished frame.
        baos.reset();
        baos.write(CommandBuffData);
        baos.write(new byte[]{0x03}); //полный конец пакета данных
    }


    /* *********************************************************************************************
     * Прием данных от ФР
     * *********************************************************************************************
     */
    public void recvResponse(InputStream in, ByteArrayOutputStream baos) throws CommUniFiscalPrinterException {
        byte[] buffRecvOut = recvBuffer;
        int nRecv = 0;
        try {
            // The deadline starts now and is pushed forward by each leading 0x16 byte.
            long BreakTime = new Date().getTime();
            int i = 0;
            while (true) {
                // Reads one byte at a time into index i. A read that returns anything other than 1
                // stores nothing and falls through to the timeout check.
                if (in.read(buffRecvOut, i, 1) == 1) {
                    if (nRecv == 0) { //первый символ
                        // NAK from device
                        if (buffRecvOut[0] == 0x15) throw new CommUniFiscalPrinterException(1008);
                        // A 0x16 that arrives as the first byte is not counted: i stays where it
                        // is, so the next byte overwrites it, and the 2500 ms window starts again.
                        if (buffRecvOut[0] == 0x16) { //продлеваем наш тайм-аут отсчета, чтоб еще подождать
                            BreakTime = new Date().getTime();
                            continue;
                        }
                    }
                    nRecv++; //пока длина считанного массива
                    i++;
                    // response too long
                    if (i >= buffRecvOut.length) throw new CommUniFiscalPrinterException(1009);
                }
                //break condition
                if (nRecv >= 1 && (buffRecvOut[nRecv - 1] == 0x03)) {
                    // Stops at the first 0x03 and appends the whole reply, from its first byte
                    // through the 0x03, to baos.
                    baos.write(buffRecvOut, 0, nRecv);
                    break;
                }
                // The loop polls without sleeping. More than 2500 ms since the start or since the
                // last leading 0x16 throws 1010.
                long curTime = new Date().getTime();
                // response timeout
                if ((curTime - BreakTime) > 2500) throw new CommUniFiscalPrinterException(1010);
            }
        } catch (IOException e) {
            // Any stream IOException becomes code 1002.
            throw new CommUniFiscalPrinterException(1002);
        }
    }


    /* *********************************************************************************************
     * Формирование, отправка команды ФР, анализ ответа
     * *********************************************************************************************
     */
    public void sendCommand(OutputStream out, InputStream in, byte opcode, String Data, byte[] password, ByteArrayOutputStream baos_temp) throws CommUniFiscalPrinterException {
        // The flags are cleared first, so after a reply without a 0x04 byte every flag reads
        // false.
        boolean[][] channels = fpstatus;
        for (int i = 0; i < channels.length; i++)
            Arrays.fill(channels[i], false);
        // This fresh buffer holds only the outgoing frame. baos_temp receives the reply appended
        // to whatever it already holds, which is why every caller resets it first.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            createCommand(opcode, Data, password, baos);
            out.write(baos.toByteArray());
            out.flush();

            // Advances after the frame is sent. 0x7F increments to a negative byte, which resets
            // it to 0x20, so frames cycle through 0x20 to 0x7F.
            if (distinctiveByte++ > 0x7F || distinctiveByte <= 0x00) distinctiveByte = 0x20;


            recvResponse(in, baos_temp);

            byte[] part1 = baos_temp.toByteArray();
            int GroupId = -1;
            // Only the first 0x04 in the reply is used as the separator.
            for (int i = 0; i < part1.length; i++) {
                if (part1[i] == 4) {
                    GroupId = i;
                    break;
                }
            }

            // status bytes follow the 0x04 separator
            if (GroupId >= 0) {
                int ChannelCount = 0;
                // Reads up to six bytes after the 0x04, each unpacked least significant bit first.
                // Status byte 0x05 sets flags 0 and 2 of its row, and rows past the end of the
                // reply stay false.
                for (int i = GroupId + 1; (i < GroupId + 7) && (i < part1.length); ++i) {
                    byte VByte = part1[i];
                    for (int j = 0; j < 8; ++j) {
                        if ((VByte & 0x01) != 0)
                            channels[ChannelCount][j] = true;
                        else
                            channels[ChannelCount][j] = false;
                        VByte >>>= 1;
                    }
                    ChannelCount++;
                }
            }

            byte[] bufRecv = baos_temp.toByteArray();
            String decodeStr = new String();
            try {
                for (int i = 0; i < bufRecv.length; i++)
                    if (bufRecv[i] == 0x04) {
                        ByteArrayOutputStream os = new ByteArrayOutputStream();
                        // Takes the bytes from index 4 up to two before the 0x04, decoded as
                        // Cp1251. With no 0x04 in the reply, decodeStr stays empty and fails the
                        // length check.
                        os.write(bufRecv, 4, i - 5);
                        decodeStr = os.toString("Cp1251");
                        break;
                    }
            } catch (UnsupportedEncodingException e) {
            }
            // Only the text before the first ';' is kept as the result code, so "0000;..." yields
            // "0000".
            if (decodeStr.indexOf(';') == -1) decodeStr = new String(decodeStr);
            else decodeStr = decodeStr.substring(0, decodeStr.indexOf(';'));
            // invalid response size
            if (decodeStr.length() != 4)
                throw new CommUniFiscalPrinterException(1017);
            // Any other four-character code is thrown as 1021, with the device's own code attached
            // for the caller's message.
            if (!decodeStr.equalsIgnoreCase("0000")) {
                CommUniFiscalPrinterException ex = new CommUniFiscalPrinterException();
                ex.exceptionCode = 1021;
                ex.fiscalPrinterErrorCode = decodeStr;
                throw ex;
            }
        } catch (IOException e) {
            // IOExceptions from building or writing the frame become code 1015.
            throw new CommUniFiscalPrinterException(1015);
        }
    }
}
