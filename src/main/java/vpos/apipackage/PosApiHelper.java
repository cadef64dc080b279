/*
 * Wraps the native printer library for status checks and bitmap printing. When the class loads,
 * reflection resolves the system binder service "bcr_service" and wraps it in its stub interface.
 * The status check reads the battery voltage and charging state from sysfs, passes them to the
 * printer library, and then queries printer status. Bitmaps are packed into one bit per pixel,
 * given a size header, and sent as a logo.
 */
package vpos.apipackage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * @class PosApiHelper
 * @brief pos某些功能的api接口类：打印。
 */
public final class PosApiHelper {

    /**
     * Holds null if any reflection step throws.
     */
    public static final Object mBCRService;

    static {
        Object oService = null;
        try {
            // use method GetService class


            IBinder mBCRBinder = null;

            Class<?> ServiceManager = null;

            ServiceManager = Class.forName("android.os.ServiceManager");
            Method method = ServiceManager.getMethod("getService", String.class);
            Object obj = ServiceManager.newInstance();

            mBCRBinder = (IBinder)method.invoke(obj, "bcr_service");

            //use static method asInterface class
            Class<?> SecondClass = Class.forName("com.android.server.bcr.IBCRService$Stub");
            Method secondMethod =  SecondClass.getDeclaredMethod("asInterface", IBinder.class);
            oService = secondMethod.invoke(SecondClass, mBCRBinder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Assigned after the try/catch so the final field is set exactly once, even on failure.
        mBCRService = oService;
    }

    public static PosApiHelper mInstance = null;
    public static final Object mLock = new Object();

    public static PosApiHelper getInstance() {
        synchronized (mLock) {
            // Created lazily while holding mLock, so concurrent first callers share one instance.
            if (mInstance == null) mInstance = new PosApiHelper();
            return mInstance;
        }
    }

    /**
     * @return int 打印机状态，设置电压失败时返回其错误码
     * @brief 检测打印机状态
     */
    public static int PrintCheckStatus() {
        String batvol;
        batvol = readSysBattFile("/sys/class/power_supply/battery/batt_vol");
        // Throws NumberFormatException if the file could not be read ("" or null) or holds
        // non-numeric text.
        int vol=Integer.parseInt(batvol);

        String status;
        status = readSysBattFile("/sys/class/power_supply/battery/status");
        if("Charging".equals(status))
            Print.Lib_PrnIsCharge(1);
        else
            Print.Lib_PrnIsCharge(0);

        // Integer math truncates: a voltage of 4150 gives 8300/100 = 83. A nonzero result from
        // setting the voltage is returned in place of the printer status.
        int ret = Print.Lib_PrnSetVoltage(vol*2/100);
        if (ret != 0)
            return ret;
        else
            return Print.Lib_PrnCheckStatus();
    }

    /**
     * @param bmp 要打印的图片，黑色像素被打印
     * @brief 打印图片
     */
    public static void PrintBmp(Bitmap bmp) {
        int iW = 0, iH = 0, iLen = 0, iRowBytes = 0, iBufferSize = 0;
        double sum = 0.0d;
        byte[] b = null;
        byte[] logobuffer = null;

        iW = bmp.getWidth();
        iH = bmp.getHeight();
        Log.i("iW = ", Integer.toString(iW));
        Log.i("iH = ", Integer.toString(iH));
        // Rounds up to whole bytes: a width of 10 pixels needs 2 bytes per row.
        iRowBytes = ((iW + 7) / 8);
        Log.i("iRowBytes = ", Integer.toString(iRowBytes));
        iBufferSize = iRowBytes * iH;
        Log.i("iBufferSize = ", Integer.toString(iBufferSize));
        b = new byte[iBufferSize];
        for (int i = 0; i < iBufferSize; i++) {
            b[i] = 0;
        }

        for (int hNum = 0; hNum < iH; hNum++) {
            for (int i = 0; i < iRowBytes; i++) {
                for (int w = 0; w < 8; w++) {
                    // Stops at the image edge, so padding bits in a row's last byte stay 0.
                    if (iW <= (i * 8 + w)) {
                        break;
                    }
                    // Only pixels exactly equal to opaque black set a bit. Near-black or
                    // translucent pixels print blank.
                    if (Color.BLACK == bmp.getPixel(i * 8 + w, hNum)) {
                        // The leftmost pixel maps to the high bit: w=0 gives 128, w=7 gives 1.
                        // Each bit is added once, so the byte wraparound still yields the right
                        // pattern.
                        sum = Math.pow(2, (7 - w));
                        b[hNum * iRowBytes + i] += (byte) sum;
                    }
                }
            }
        }

        iW = bmp.getWidth();
        iH = bmp.getHeight();
        iLen = ((iW + 7) / 8) * iH;
        logobuffer = new byte[5 + iLen];

        // Pixel data starts at offset 5, after the header. Byte 4 is left at 0.
        System.arraycopy(b, 0, logobuffer, 5, ((iW + 7) / 8) * iH);

        // header: width and height, high byte first
        logobuffer[0] = (byte) (iW / 256);
        // For example, a width of 384 is stored as the bytes 1 and 128.
        logobuffer[1] = (byte) (iW % 256);
        logobuffer[2] = (byte) (iH / 256);
        logobuffer[3] = (byte) (iH % 256);

        Print.Lib_PrnLogo(logobuffer);
    }

    //battery
    public static String readSysBattFile(String sysPath) {
        // Returns the file's first line, "" if the file cannot be opened, or null if it is empty.
        BufferedReader br = null;
        String str = "";

        try {
            br = new BufferedReader(new FileReader(sysPath));
            try {
                str = br.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

}
