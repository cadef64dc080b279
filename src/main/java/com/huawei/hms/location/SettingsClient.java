/*
 * Offers a location-settings check and a log configuration call as Task objects. The Activity
 * constructor builds an h client, stores the application context in UStringsKt.mContext when that
 * is null, and sends message 2 to Tracker's reportHandler while Tracker is not initialized. The
 * Context constructor only stores the context and takes its client from b.b. checkLocationSettings
 * sends JSON through doWrite, while setLogConfig runs in-process and completes its
 * TaskCompletionSource directly. Failures raised inside either method's try block are reported on
 * the returned Task rather than thrown.
 */
package com.huawei.hms.location;

import android.app.Activity;
import android.content.Context;

import androidx.compose.ui.unit.FontScaling$_CC;
import androidx.transition.ViewUtilsApi21;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.locationSdk.a1;
import com.huawei.hms.locationSdk.b;
import com.huawei.hms.locationSdk.f;
import com.huawei.hms.locationSdk.h;
import com.huawei.hms.locationSdk.l0;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.location.checksettings.CheckLocationSettingsRequest;
import com.huawei.hms.support.api.location.common.HMSLocationLog;
import com.huawei.hms.support.api.location.common.exception.LocationStatusCode;
import com.huawei.hms.utils.Checker;
import com.huawei.hms.utils.JsonUtil;
import com.huawei.location.lite.common.report.Tracker;

import java.util.UUID;

import kotlin.text.UStringsKt;

public class SettingsClient {
    private Activity mActivity;
    private Context mContext;
    private f locationClient;


    public SettingsClient(Activity activity) {
        this.mActivity = activity;
        Checker.assertNonNull(this.mActivity);
        this.locationClient = new h(activity, h.c, null, h.b);
        // Set only while UStringsKt.mContext is null, so an existing value is never overwritten,
        // and the application context is stored rather than the Activity itself.
        if (UStringsKt.mContext == null) {
            UStringsKt.mContext = activity.getApplicationContext();
        }
        Tracker instance = Tracker.getInstance();
        // The message is sent only while isInitialized reads false, so constructing another client
        // after that sends nothing.
        if (!instance.isInitialized.get()) {
            instance.reportHandler.sendEmptyMessage(2);
        }
    }

    /**
     * Unlike the Activity constructor, this one does none of the UStringsKt or Tracker setup.
     */
    public SettingsClient(Context context){
        this.mContext = context;
        this.locationClient = b.b(this.mContext);
    }

    public Task checkLocationSettings(LocationSettingsRequest locationSettingsRequest){
        h client = (h) this.locationClient;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        CheckLocationSettingsRequest checkLocationSettingsRequest = new CheckLocationSettingsRequest(client.getContext());
        String tid = checkLocationSettingsRequest.getTid();
        ApiException apiException;

        try {
            // Logged before validation, so the tid appears in the log even for a null request.
            HMSLocationLog.i("LocationClientImpl", tid, "checkLocationSettings");
            if (locationSettingsRequest == null) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            } else {
                checkLocationSettingsRequest.setLocationSettingsRequest(locationSettingsRequest);
                String createJsonString = JsonUtil.createJsonString(checkLocationSettingsRequest);
                return client.doWrite(new a1("location.checkLocationSettings", createJsonString, tid, 6, (byte) 0));
            }
        } catch (ApiException e) {
            apiException = e;
            FontScaling$_CC.m(apiException, new StringBuilder("check location settings api exception:"), "LocationClientImpl", tid);
            // Both catch branches return the failed task at once; an ApiException keeps its
            // status, while any other exception becomes 10000.
            taskCompletionSource.setException(apiException);
            return taskCompletionSource.task;

        } catch (Exception e) {
            HMSLocationLog.e("LocationClientImpl", tid, "check location settings exception");
            apiException = new ApiException(new Status(10000, LocationStatusCode.getStatusCodeString(10000)));
            taskCompletionSource.setException(apiException);
            return taskCompletionSource.task;
        }
    }

    public Task setLogConfig(LogConfig logConfig){
        h client = (h) this.locationClient;
        String uuid = UUID.randomUUID().toString();
        HMSLocationLog.i("LocationClientImpl", uuid, "setLogConfig start");
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        ApiException apiException;
        try {
            // A null config fails with 10100, not the 10801 the other request methods here use.
            if (logConfig == null) {
                throw new ApiException(new Status(10100, LocationStatusCode.getStatusCodeString(10100)));
            } else {
                HMSLocationLog.i("LocationClientImpl", uuid, "setLogConfig logConfig check");
                Context context = client.getContext();
                String logPath = logConfig.getLogPath();
                // These steps run in order and any exception stops the rest: ViewUtilsApi21.init
                // is reached only if both l0.a calls return, and the result is set to null only
                // after init returns.
                l0.a(context, logPath, uuid);
                l0.a(logPath, uuid);
                ViewUtilsApi21.init(l0.a(logConfig));
                taskCompletionSource.setResult(null);
            }
        } catch (ApiException e) {
            apiException = e;
            HMSLocationLog.e("LocationClientImpl", uuid, "setLogConfig apiException");
            taskCompletionSource.setException(apiException);
            return taskCompletionSource.task;

        } catch (Exception e) {
            HMSLocationLog.e("LocationClientImpl", uuid, "setLogConfig exception");
            apiException = new ApiException(new Status(10807, LocationStatusCode.getStatusCodeString(10807)));
            taskCompletionSource.setException(apiException);
            return taskCompletionSource.task;
        }
        // Reached only on success, with the task already completed with a null result.
        return taskCompletionSource.task;
    }
}
