package vpos.apipackage;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the built-in printer's native library of HCC POS terminals (JNI class
 * vpos.apipackage.Print). No printer is rebuilt: each call is recorded in {@link #calls}, logo
 * (bitmap strip) and text bytes are kept in {@link #received}, and every call answers 0 (success).
 */
public final class Print {
    public static final List<String> calls = new ArrayList<>();
    public static final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private Print() {}

    private static synchronized int call(String name, byte[] data) {
        calls.add(name);
        if (data != null) received.write(data, 0, data.length);
        return 0;
    }

    public static int Lib_PrnInit() { return call("Lib_PrnInit", null); }
    public static int Lib_PrnSetGray(int level) { return call("Lib_PrnSetGray " + level, null); }
    public static int Lib_PrnSetFont(byte w, byte h, byte style) { return call("Lib_PrnSetFont " + w + "," + h + "," + style, null); }
    public static int Lib_PrnLogo(byte[] logo) { return call("Lib_PrnLogo", logo); }
    public static int Lib_PrnStr(byte[] str) { return call("Lib_PrnStr", str); }
    public static int Lib_CTNPrnStart() { return call("Lib_CTNPrnStart", null); }
    public static int Lib_PrnStart() { return call("Lib_PrnStart", null); }
    public static int Lib_PrnIsCharge(int charging) { return call("Lib_PrnIsCharge " + charging, null); }
    public static int Lib_PrnSetVoltage(int voltage) { return call("Lib_PrnSetVoltage " + voltage, null); }
    public static int Lib_PrnCheckStatus() { return call("Lib_PrnCheckStatus", null); }
}
