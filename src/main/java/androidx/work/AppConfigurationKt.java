/*
 * Builds WKSettings from a JSON string, falling back to empty settings when that fails, and
 * provides float and int linear interpolation helpers.
 */
package androidx.work;

import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.math.MathKt;

import org.json.JSONObject;

import ru.drarilix.print.fr_driver.webkassa.WKSettings;

public abstract class AppConfigurationKt {
    public static ImageVector _store;

    public static WKSettings fromJson$print_release(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            // Missing keys do not throw, because optString returns "" and optBoolean returns
            // false.
            return new WKSettings(jobj.optString("username"), jobj.optString("password"), jobj.optString("cashbox"),
                    jobj.optBoolean("useApiService"), jobj.optString("taxPayerName"), jobj.optString("taxPayerIN"),
                    jobj.optBoolean("taxPayerVat"), jobj.optString("taxPayerVatSeria"),
                    jobj.optString("taxPayerVatNumber"));
        } catch (Throwable t) {
            // Any parse failure yields settings with every string empty and both flags false.
            return new WKSettings("", "", "", false, "", "", false, "", "");
        }
    }

    public static int getComponentType() {
        return Integer.parseInt("100");
    }

    public static final float lerp(float start, float stop, float fraction) {
        // Fraction 0 gives start and 1 gives stop; fraction is not clamped.
        return fraction * stop + (1 - fraction) * start;
    }

    public static final int lerp(int start, float fraction, int stop) {
        // Example: start 2, stop 12, fraction 0.25 gives 2.5, which rounds to 3, so the result is
        // 5.
        return MathKt.roundToInt((double) (stop - start) * fraction) + start;
    }

}
