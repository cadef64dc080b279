/*
 * Wraps adding and removing geofences as asynchronous Task objects. Each constructor asserts its
 * argument is non-null and stores a client in locationClient. Every public method casts that
 * client to q, builds a request entity to get a transaction id (tid), serializes it to JSON and
 * returns the Task that doWrite yields for an a1 call. When a check fails, the ApiException is
 * logged with the tid and completes a locally created i task instead, so callers see these
 * failures through the Task rather than as thrown exceptions.
 */
package com.huawei.hms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;

import androidx.compose.ui.unit.FontScaling$_CC;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.delegates.i;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.api.CommonStatusCodes;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.locationSdk.a1;
import com.huawei.hms.locationSdk.o;
import com.huawei.hms.locationSdk.q;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.location.common.LocationBaseRequest;
import com.huawei.hms.support.api.entity.location.fence.AddGeofencesRequest;
import com.huawei.hms.support.api.entity.location.fence.RemoveGeofencesRequest;
import com.huawei.hms.support.api.location.common.HMSLocationLog;
import com.huawei.hms.support.api.location.common.PermissionUtil;
import com.huawei.hms.support.api.location.common.exception.LocationStatusCode;
import com.huawei.hms.utils.Checker;
import com.huawei.hms.utils.JsonUtil;

import java.util.List;

public class GeofenceService {

    /**
     * Declared as o, but both constructors assign a q, and every method casts it back to q to
     * reach getContext and doWrite.
     */
    private o locationClient;


    public GeofenceService(Activity activity){
        Checker.assertNonNull(activity);
        locationClient = new q(activity, q.c, null, q.b);
    }

    public GeofenceService(Context context){
        Checker.assertNonNull(context);
        locationClient = new q(context, q.c, null, q.b);
    }

    public Task createGeofenceList(GeofenceRequest geofenceRequest, PendingIntent pendingIntent){
        q client = (q) locationClient;
        // This task is returned only on the failure path; when the checks pass, the Task from
        // doWrite is returned instead.
        i task = new i();
        AddGeofencesRequest addGeofencesRequest = new AddGeofencesRequest(client.getContext());
        // The tid is read before any check, so the failure log in the catch can carry it even when
        // the arguments are null.
        String tid = addGeofencesRequest.getTid();
        try {
            if (geofenceRequest == null || pendingIntent == null) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            }
            // Runs only after both arguments pass, so a null argument reports 10801 even without
            // permission, while a non-null call lacking permission reports 10204.
            if (!PermissionUtil.isGeofencePermissionAvailable(client.getContext())) {
                throw new ApiException(new Status(10204, CommonStatusCodes.getStatusCodeString(10204)));
            }
            addGeofencesRequest.setGeofencingRequest(geofenceRequest);
            String createJsonString = JsonUtil.createJsonString(addGeofencesRequest);
            TaskApiCall call = new a1("location.addGeofences", createJsonString, tid, 3, (byte) 0);
            // The PendingIntent is not part of the JSON body; it travels on the call as its
            // parcelable.
            call.setParcelable(pendingIntent);
            return client.doWrite(call);
        } catch (ApiException e) {
            FontScaling$_CC.m(e, new StringBuilder("addGeofences api exception:"), "LocationGeofenceClientImpl", tid);
            // Complete the task with the failure
            synchronized (task.a) {
                if (!task.b) {
                    task.b = true;
                    task.e = e;
                    task.a.notifyAll();
                    task.b();
                }
            }
        }
        return task;
    }

    public Task deleteGeofenceList(List<String> ids){
        q client = (q) locationClient;
        i task = new i();
        RemoveGeofencesRequest removeGeofencesRequest = new RemoveGeofencesRequest(client.getContext());
        String tid = removeGeofencesRequest.getTid();
        try {
            // An empty list is rejected the same as null, both with status 10801, and no
            // permission check is made for removal by ids.
            if (ids == null || ids.size() == 0) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            }
            removeGeofencesRequest.setGeofenceRequestIds(ids);
            String createJsonString = JsonUtil.createJsonString(removeGeofencesRequest);
            // No parcelable is attached here, so the ids reach the call only inside the JSON.
            return client.doWrite(new a1("location.removeGeofences", createJsonString, tid, 1, (byte) 0));
        } catch (ApiException e) {
            FontScaling$_CC.m(e, new StringBuilder("removeGeofences api exception:"), "LocationGeofenceClientImpl", tid);
            // Complete the task with the failure
            synchronized (task.a) {
                if (!task.b) {
                    task.b = true;
                    task.e = e;
                    task.a.notifyAll();
                    task.b();
                }
            }
        }
        return task;
    }

    public Task deleteGeofenceList(PendingIntent pendingIntent){
        q client = (q) locationClient;
        // Taken before validation, so both useTime log lines measure elapsed time, whether the
        // call succeeds or fails with 10801.
        long currentTimeMillis = System.currentTimeMillis();
        i task = new i();
        LocationBaseRequest locationBaseRequest = new LocationBaseRequest(client.getContext());
        String tid = locationBaseRequest.getTid();
        try {
            if (pendingIntent == null) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            }
            // Only the base request is serialized; the PendingIntent attached below is the only
            // caller input this call carries.
            String createJsonString = JsonUtil.createJsonString(locationBaseRequest);
            TaskApiCall call = new a1("location.removeGeofences", createJsonString, tid, 1, (byte) 0);
            call.setParcelable(pendingIntent);
            Task result = client.doWrite(call);
            HMSLocationLog.i("LocationGeofenceClientImpl", tid,
                    "removeGeofences sdk useTime:" + (System.currentTimeMillis() - currentTimeMillis));
            return result;
        } catch (ApiException e) {
            FontScaling$_CC.m(e, new StringBuilder("removeGeofences api exception:"), "LocationGeofenceClientImpl", tid);
            // Complete the task with the failure
            synchronized (task.a) {
                if (!task.b) {
                    task.b = true;
                    task.e = e;
                    task.a.notifyAll();
                    task.b();
                }
            }
        }
        // Reached only on failure, since the success path returns after its own useTime log line.
        HMSLocationLog.i("LocationGeofenceClientImpl", tid,
                "removeGeofences sdk useTime:" + (System.currentTimeMillis() - currentTimeMillis));
        return task;
    }

}
