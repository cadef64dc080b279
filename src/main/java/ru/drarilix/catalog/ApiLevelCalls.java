/*
 * Static helpers that each make one Android platform call on what they are given: they create a
 * tracing config builder, set two job-builder options, or set a window's display-cutout mode to
 * short edges.
 */
package ru.drarilix.catalog;

import android.app.job.JobInfo;
import android.net.NetworkRequest;
import android.view.WindowManager;
import android.webkit.TracingConfig;

public abstract class ApiLevelCalls {
    public static void createTracingConfigBuilder() {
        // The builder is created and then dropped; nothing is configured or returned.
        new TracingConfig.Builder();
    }

    public static void setImportantWhileForeground(JobInfo.Builder builder) {
        builder.setImportantWhileForeground(true);
    }

    public static void setRequiredNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }

    public static void setShortEdgeCutoutMode(WindowManager.LayoutParams layoutParams) {
        layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
