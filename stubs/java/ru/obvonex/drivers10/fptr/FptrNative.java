package ru.obvonex.drivers10.fptr;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ATOL Driver10 native library (JNI class FptrNative): no register is rebuilt.
 * Each handle keeps the parameters set on it and a register state (open receipt, fiscal document
 * counter); receipts, reports and cash operations are appended as text to
 * {@code <filesDir>/atol-register.txt} (or the file named by the system property
 * "atol.register.journal"), so a run can read what the app sent. Errors are answered like the
 * driver does: a negative result, then errorCode/errorDescription.
 */
public final class FptrNative {
    static final class Handle {
        final Map<Integer, Object> params = new HashMap<>();
        final Map<Integer, Object> out = new HashMap<>();
        // The driver's defaults (this stand-in's): USB port, the addresses the settings screen
        // falls back to, passwords 0 and 30.
        String settings = "{\"Model\":\"500\",\"Port\":\"1\",\"IPAddress\":\"192.168.1.1\",\"IPPort\":\"5555\","
            + "\"ComFile\":\"/dev/ttyMT1\",\"BaudRate\":\"115200\",\"AccessPassword\":\"0\",\"UserPassword\":\"30\","
            + "\"OfdChannel\":\"0\",\"AutoReconnect\":true}";
        boolean opened;
        boolean receiptOpen;
        String cashier = "";
        int errorCode;
        String errorDescription = "Ошибок нет";
        final StringBuilder receipt = new StringBuilder();
    }

    private static final Map<Long, Handle> handles = new HashMap<>();
    private static long nextHandle = 1;
    private static int documentNumber = 0;
    private static File journal;

    public void initLibrary(Context context) {
        String path = System.getProperty("atol.register.journal");
        journal = path != null ? new File(path) : new File(context.getFilesDir(), "atol-register.txt");
    }

    public synchronized long create() {
        long h = nextHandle++;
        handles.put(h, new Handle());
        return h;
    }

    private static Handle h(long ptr) {
        Handle h = handles.get(ptr);
        if (h == null) throw new IllegalStateException("invalid handle " + ptr);
        return h;
    }

    public void destroy(long ptr) { handles.remove(ptr); }

    public int setSettings(long ptr, String settings) { h(ptr).settings = settings; return 0; }

    public String getSettings(long ptr) { return h(ptr).settings; }

    public int open(long ptr) { h(ptr).opened = true; return ok(ptr); }

    public boolean isOpened(long ptr) { return h(ptr).opened; }

    public int close(long ptr) { h(ptr).opened = false; return 0; }

    public int errorCode(long ptr) { return h(ptr).errorCode; }

    public String errorDescription(long ptr) { return h(ptr).errorDescription; }

    public void setParamIntI(long ptr, int id, long value) { h(ptr).params.put(id, value); }

    public void setParamDouble(long ptr, int id, double value) { h(ptr).params.put(id, value); }

    public void setParamString(long ptr, int id, String value) { h(ptr).params.put(id, value); }

    public void setParamBool(long ptr, int id, boolean value) { h(ptr).params.put(id, value); }

    public void setParamByteArray(long ptr, int id, byte[] value) { h(ptr).params.put(id, value); }

    public long getParamInt(long ptr, int id) {
        Object v = h(ptr).out.get(id);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    public String getParamString(long ptr, int id) {
        Object v = h(ptr).out.get(id);
        return v == null ? "" : v.toString();
    }

    public byte[] getParamByteArray(long ptr, int id) {
        Object v = h(ptr).out.get(id);
        return v instanceof byte[] ? (byte[]) v : new byte[0];
    }

    public boolean getParamBool(long ptr, int id) { return Boolean.TRUE.equals(h(ptr).out.get(id)); }

    private static int ok(long ptr) {
        Handle h = h(ptr);
        h.errorCode = 0;
        h.errorDescription = "Ошибок нет";
        h.params.clear();
        return 0;
    }

    private static int fail(long ptr, int code, String text) {
        Handle h = h(ptr);
        h.errorCode = code;
        h.errorDescription = text;
        h.params.clear();
        return -1;
    }

    private static String p(Handle h, int id) {
        Object v = h.params.get(id);
        return v == null ? "" : v.toString();
    }

    private static void write(String text) {
        if (journal == null) return;
        try (FileOutputStream os = new FileOutputStream(journal, true)) {
            os.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignored) {
        }
    }

    public int operatorLogin(long ptr) {
        h(ptr).cashier = p(h(ptr), 1021);
        return ok(ptr);
    }

    public int openReceipt(long ptr) {
        Handle h = h(ptr);
        if (!h.opened) return fail(ptr, 2, "Соединение не установлено");
        if (h.receiptOpen) return fail(ptr, 82, "Чек уже открыт");
        h.receiptOpen = true;
        h.receipt.setLength(0);
        // 65545: receipt type, 1 sell, 2 sell return
        h.receipt.append("2".equals(p(h, 65545)) ? "RETURN" : "SELL").append(" cashier=").append(h.cashier).append('\n');
        return ok(ptr);
    }

    public int registration(long ptr) {
        Handle h = h(ptr);
        if (!h.receiptOpen) return fail(ptr, 68, "Чек не открыт");
        h.receipt.append(p(h, 65631)).append(' ').append(p(h, 65633)).append(" x ").append(p(h, 65632))
                .append(" tax=").append(p(h, 65569)).append(" method=").append(p(h, 1214)).append('\n');
        return ok(ptr);
    }

    public int payment(long ptr) {
        Handle h = h(ptr);
        if (!h.receiptOpen) return fail(ptr, 68, "Чек не открыт");
        h.receipt.append("PAY type=").append(p(h, 65564)).append(" sum=").append(p(h, 65565)).append('\n');
        return ok(ptr);
    }

    public int closeReceipt(long ptr) {
        Handle h = h(ptr);
        if (!h.receiptOpen) return fail(ptr, 68, "Чек не открыт");
        h.receiptOpen = false;
        documentNumber++;
        write(h.receipt + "FD " + documentNumber + "\n\n");
        return ok(ptr);
    }

    public int cancelReceipt(long ptr) {
        h(ptr).receiptOpen = false;
        return ok(ptr);
    }

    public int printText(long ptr) {
        Handle h = h(ptr);
        if (h.receiptOpen) h.receipt.append("TEXT ").append(p(h, 65536)).append('\n');
        else write("TEXT " + p(h, 65536) + "\n");
        return ok(ptr);
    }

    public int report(long ptr) {
        Handle h = h(ptr);
        if (h.receiptOpen) return fail(ptr, 82, "Чек открыт");
        // 65546: report type (0 Z with closing the shift, 1 X, other copies)
        write("REPORT " + p(h, 65546) + "\n\n");
        return ok(ptr);
    }

    public int cashIncome(long ptr) {
        Handle h = h(ptr);
        write("CASH IN " + p(h, 65613) + "\n\n");
        return ok(ptr);
    }

    public int cashOutcome(long ptr) {
        Handle h = h(ptr);
        write("CASH OUT " + p(h, 65613) + "\n\n");
        return ok(ptr);
    }

    /** 65622: 1 unsent documents (65625), 5 last document (65598), 7 FFD version (65629). */
    public int fnQueryData(long ptr) {
        Handle h = h(ptr);
        h.out.put(65625, 0L);
        h.out.put(65598, (long) documentNumber);
        h.out.put(65629, 120L);
        return ok(ptr);
    }

    /** Choice lists of the settings screen: the setting named in 65652, as a JSON array in 65653. */
    private static final Map<String, String> MAPPINGS = new HashMap<>();
    static {
        MAPPINGS.put("Port", "[{\"key\":\"0\",\"description\":\"COM\"},{\"key\":\"1\",\"description\":\"USB\"},"
            + "{\"key\":\"2\",\"description\":\"TCP/IP\"},{\"key\":\"3\",\"description\":\"Bluetooth\"}]");
        MAPPINGS.put("BaudRate", "[{\"key\":\"9600\",\"description\":\"9600\"},{\"key\":\"57600\",\"description\":\"57600\"},"
            + "{\"key\":\"115200\",\"description\":\"115200\"}]");
        MAPPINGS.put("Model", "[{\"key\":\"500\",\"description\":\"Автоматически\"}]");
        MAPPINGS.put("OfdChannel", "[{\"key\":\"0\",\"description\":\"Через ККТ\"},{\"key\":\"1\",\"description\":\"Через драйвер\"}]");
    }

    public int utilMapping(long ptr) {
        Handle h = h(ptr);
        String list = MAPPINGS.get(String.valueOf(h.params.get(65652)));
        if (list == null) return fail(ptr, 1, "Неизвестный параметр");
        h.out.put(65653, list);
        return ok(ptr);
    }

    public int utilFormTlv(long ptr) {
        h(ptr).out.put(65624, new byte[0]);
        return ok(ptr);
    }

    public int beginMarkingCodeValidation(long ptr) { return ok(ptr); }

    public int getMarkingCodeValidationStatus(long ptr) {
        h(ptr).out.put(65849, 1L);
        return ok(ptr);
    }

    public int acceptMarkingCode(long ptr) { return ok(ptr); }

    public int cancelMarkingCodeValidation(long ptr) { return ok(ptr); }

    public int clearMarkingCodeValidationResult(long ptr) { return ok(ptr); }
}
