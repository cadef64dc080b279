/*
 * Exposes location-enhancement requests as asynchronous Task objects: scene mode, navigation
 * state, road data, location reports, station lines, station recognition and trip station history.
 * Every method casts the k client built in the constructor and returns the Task from doWrite with
 * an a1 call. Most methods first build a request entity whose tid tags both the call and the logs,
 * then serialize it with Gson or JsonUtil. requestStationRecognition instead forwards
 * caller-supplied JSON under a random UUID. On failure an ApiException keeps its status, any other
 * exception is logged and replaced by status 10000, and the exception is set on a
 * TaskCompletionSource whose task is returned.
 */
package com.huawei.hms.location;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import androidx.compose.ui.unit.FontScaling$_CC;

import com.google.gson.Gson;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.TaskApiCall;
import com.huawei.hms.locationSdk.a1;
import com.huawei.hms.locationSdk.i;
import com.huawei.hms.locationSdk.k;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.location.enhance.LocationSceneApiRequest;
import com.huawei.hms.support.api.entity.location.enhance.RequestNavigationStateRequest;
import com.huawei.hms.support.api.entity.location.enhance.RequestReportLocationRequest;
import com.huawei.hms.support.api.entity.location.enhance.RoadDataRequest;
import com.huawei.hms.support.api.entity.location.stationrecognition.CityStationLineRequest;
import com.huawei.hms.support.api.entity.location.stationrecognition.HistoryStationInfoRequest;
import com.huawei.hms.support.api.entity.location.stationrecognition.StationRequest;
import com.huawei.hms.support.api.location.common.HMSLocationLog;
import com.huawei.hms.support.api.location.common.PermissionUtil;
import com.huawei.hms.support.api.location.common.exception.LocationStatusCode;
import com.huawei.hms.utils.Checker;
import com.huawei.hms.utils.JsonUtil;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationEnhanceService {
    private static final String TAG = "LocationEnhanceService";
    /**
     * Typed as i, but both constructors assign a k, and every method casts it back to k.
     */
    private i locationEnhanceClient;

    public LocationEnhanceService(Activity activity) {
        Checker.assertNonNull(activity);
        locationEnhanceClient = new k(activity, k.c, null, k.b);
    }

    public LocationEnhanceService(Context context) {
        Checker.assertNonNull(context);
        locationEnhanceClient = new k(context, k.c, null, k.b);
    }

    public Task getLocationSceneResponse(LocationSceneRequest locationSceneRequest) {
        k client = (k) this.locationEnhanceClient;
        // Nothing completes this source on the success path, because the try returns doWrite's
        // Task directly; it exists only to carry a failure.
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        LocationSceneApiRequest locationSceneApiRequest = new LocationSceneApiRequest(client.getContext());
        String tid = locationSceneApiRequest.getTid();
        Task task = taskCompletionSource.task;
        ApiException apiException;
        try {
            // A null request fails with 10801 before anything is built or serialized.
            if (locationSceneRequest == null) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            } else {
                locationSceneApiRequest.setLocationSceneRequest(locationSceneRequest);
                // Serialized with Gson rather than JsonUtil; a runtime exception from this or from
                // doWrite falls to the generic catch and is reported as 10000.
                String createJsonString = new Gson().toJson(locationSceneApiRequest);
                return client.doWrite(new a1("location.getLocationSceneResponse", createJsonString, locationSceneApiRequest.getTid(), 15, (byte) 0));
            }
        } catch (ApiException e) {
            apiException = e;
            FontScaling$_CC.m(apiException, new StringBuilder("setLocationSceneMode api exception:"), "EnhanceClientImpl", tid);
        } catch (Exception e) {
            HMSLocationLog.e("EnhanceClientImpl", tid, "setLocationSceneMode exception");
            apiException = new ApiException(new Status(10000, LocationStatusCode.getStatusCodeString(10000)));
        }
        // Reached only from the catch blocks, since the success path returns inside the try;
        // apiException is set on every branch that gets here.
        taskCompletionSource.setException(apiException);
        return task;
    }

    public Task getNavigationState(NavigationRequest navigationRequest) {
        k client = (k) this.locationEnhanceClient;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        RequestNavigationStateRequest requestNavigationStateRequest =
                new RequestNavigationStateRequest(client.getContext());
        String tid = requestNavigationStateRequest.getTid();
        Task task = taskCompletionSource.task;
        ApiException apiException;
        try {
            if (navigationRequest == null) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            } else if (PermissionUtil.isLocationPermissionAvailable(client.getContext())) {
                requestNavigationStateRequest.setNavigationRequest(navigationRequest);
                String createJsonString = JsonUtil.createJsonString(requestNavigationStateRequest);
                String requestTid = requestNavigationStateRequest.getTid();
                navigationRequest.getType();
                return client.doWrite(
                        new a1("location.getNavigationContextState", createJsonString, requestTid, 16, (byte) 0));
            } else {
                throw new ApiException(new Status(10803, LocationStatusCode.getStatusCodeString(10803)));
            }
        } catch (ApiException e) {
            apiException = e;
            FontScaling$_CC.m(apiException, new StringBuilder("getNavigationState api exception:"), "EnhanceClientImpl", tid);
        } catch (Exception e) {
            HMSLocationLog.e("EnhanceClientImpl", tid, "getNavigationState exception");
            apiException = new ApiException(new Status(10000, LocationStatusCode.getStatusCodeString(10000)));
        }
        taskCompletionSource.setException(apiException);
        return task;
    }

    public Task setLocationSceneMode(LocationSceneRequest locationSceneRequest) {
        k client = (k) this.locationEnhanceClient;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        LocationSceneApiRequest locationSceneApiRequest = new LocationSceneApiRequest(client.getContext());
        String tid = locationSceneApiRequest.getTid();
        Task task = taskCompletionSource.task;
        ApiException apiException;
        try {
            if (locationSceneRequest == null) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            } else {
                locationSceneApiRequest.setLocationSceneRequest(locationSceneRequest);
                String createJsonString = new Gson().toJson(locationSceneApiRequest);
                // Same entity and Gson serialization as getLocationSceneResponse; only the method
                // name and the integer passed to a1 differ.
                return client.doWrite(new a1("location.setLocationSceneMode", createJsonString, locationSceneApiRequest.getTid(), 5, (byte) 0));
            }
        } catch (ApiException e) {
            apiException = e;
            FontScaling$_CC.m(apiException, new StringBuilder("setLocationSceneMode api exception:"),
                "EnhanceClientImpl", tid);
        } catch (Exception e) {
            HMSLocationLog.e("EnhanceClientImpl", tid, "setLocationSceneMode exception");
            apiException = new ApiException(new Status(10000, LocationStatusCode.getStatusCodeString(10000)));
        }
        taskCompletionSource.setException(apiException);
        return task;
    }

    public Task setRoadData(RoadData roadData) {
        k client = (k) this.locationEnhanceClient;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        RoadDataRequest roadDataRequest = new RoadDataRequest(client.getContext());
        String tid = roadDataRequest.getTid();
        Task task = taskCompletionSource.task;
        ApiException apiException;
        try {
            if (roadData == null) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            } else {
                roadDataRequest.setRoadData(roadData);
                // The tid passed to the call comes from the same entity whose tid tags the failure
                // logs, so both refer to one request.
                String createJsonString = new Gson().toJson(roadDataRequest);
                return client.doWrite(new a1("location.setRoadData", createJsonString, roadDataRequest.getTid(), 11, (byte) 0));
            }
        } catch (ApiException e) {
            apiException = e;
            FontScaling$_CC.m(apiException, new StringBuilder("setRoadData api exception:"), "EnhanceClientImpl", tid);
        } catch (Exception e) {
            HMSLocationLog.e("EnhanceClientImpl", tid, "setRoadData exception");
            apiException = new ApiException(new Status(10000, LocationStatusCode.getStatusCodeString(10000)));
        }
        taskCompletionSource.setException(apiException);
        return task;
    }

    private Task reportLocation(Location location, String reportType) {
        k client = (k) this.locationEnhanceClient;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        RequestReportLocationRequest requestReportLocationRequest =
                new RequestReportLocationRequest(client.getContext());
        String tid = requestReportLocationRequest.getTid();
        Task task = taskCompletionSource.task;
        ApiException apiException;
        try {
            // A location and a non-empty reportType are both required; an empty string fails
            // exactly like null, with 10801.
            if (location == null || reportType == null || reportType.equals("")) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            }

            requestReportLocationRequest.setReportType(reportType);
            String createJsonString = JsonUtil.createJsonString(requestReportLocationRequest);
            TaskApiCall call = new a1("location.requestReportLocation", createJsonString,
                    tid, 2, (byte) 0);
            // Only reportType goes into the JSON; the Location travels as the call's parcelable,
            // so it is never serialized.
            call.setParcelable(location);
            return client.doWrite(call);
        } catch (ApiException e) {
            apiException = e;
            FontScaling$_CC.m(apiException, new StringBuilder("requestReportLocation api exception:"),
                "EnhanceClientImpl", tid);
        } catch (Exception e) {
            HMSLocationLog.e("EnhanceClientImpl", tid, "requestReportLocation exception");
            apiException = new ApiException(new Status(10000, LocationStatusCode.getStatusCodeString(10000)));
        }
        taskCompletionSource.setException(apiException);
        return task;
    }

    public Task getStationLines(String cityCode, String stationType) {
        k client = (k) this.locationEnhanceClient;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        Task task = taskCompletionSource.task;
        CityStationLineRequest cityStationLineRequest =
                new CityStationLineRequest(client.getContext());
        String tid = cityStationLineRequest.getTid();
        ApiException apiException;
        try {
            // TextUtils.isEmpty treats null and the empty string alike, so either fails with 10801
            // before client.a$2() is reached.
            if (TextUtils.isEmpty(cityCode)) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            } else {
                client.a$2();
                cityStationLineRequest.setCityCode(cityCode);
                // stationType is optional; when null or empty, the setter is simply not called on
                // the request.
                if (!TextUtils.isEmpty(stationType)) {
                    cityStationLineRequest.setStationType(stationType);
                }
                String createJsonString = new Gson().toJson(cityStationLineRequest);
                return client.doWrite(new a1("location.getStationLines", createJsonString,
                        cityStationLineRequest.getTid(), 0, (byte) 0));
            }
        } catch (ApiException e) {
            apiException = e;
            FontScaling$_CC.m(apiException, new StringBuilder("getStationLines api exception:"),
                "EnhanceClientImpl", tid);
        } catch (Exception e) {
            HMSLocationLog.e("EnhanceClientImpl", tid, "getStationLines exception");
            apiException = new ApiException(new Status(10000, LocationStatusCode.getStatusCodeString(10000)));
        }
        taskCompletionSource.setException(apiException);
        return task;
    }

    public Task requestStationRecognition(String stationRequestJson) {
        k client = (k) this.locationEnhanceClient;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        Task task = taskCompletionSource.task;
        // No request entity is built here, so a random UUID serves as the tid for the call and for
        // every log line.
        String uuid = UUID.randomUUID().toString();
        try {
            if (stationRequestJson == null || stationRequestJson.isEmpty()) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            }
            // The JSON is first parsed into StationRequest and passed to k.a; a Gson parse failure
            // is a runtime exception, so it reaches the generic catch and becomes 10000.
            k.a((StationRequest) new Gson().fromJson(stationRequestJson, StationRequest.class));
            // What is sent is the caller's original JSON, re-read as a JSONObject, not the parsed
            // StationRequest.
            JSONObject jsonObject = new JSONObject(stationRequestJson);
            // Rename the "pkgName" key to "packageName"
            if (jsonObject.has("pkgName")) {
                String string = jsonObject.getString("pkgName");
                jsonObject.remove("pkgName");
                jsonObject.put("packageName", string);
            }
            client.a$2();
            return client.doWrite(new a1("location.requestStationRecognition",
                    jsonObject.toString(), uuid, 4, (byte) 0));
        } catch (ApiException e) {
            FontScaling$_CC.m(e, new StringBuilder("requestStationRecognition api exception"),
                "EnhanceClientImpl", uuid);
            taskCompletionSource.setException(e);
        } catch (JSONException e) {
            HMSLocationLog.e("EnhanceClientImpl", uuid, "requestStationRecognition JSONException");
            taskCompletionSource.setException(
                new ApiException(new Status(10000, LocationStatusCode.getStatusCodeString(10000))));
        } catch (Exception e) {
            HMSLocationLog.e("EnhanceClientImpl", uuid, "requestStationRecognition exception");
            taskCompletionSource.setException(
                new ApiException(new Status(10000, LocationStatusCode.getStatusCodeString(10000))));
        }
        return task;
    }

    public Task getHistoryStationInfo(String tripId) {
        k client = (k) this.locationEnhanceClient;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        Task task = taskCompletionSource.task;
        HistoryStationInfoRequest historyStationInfoRequest =
                new HistoryStationInfoRequest(client.getContext());
        String tid = historyStationInfoRequest.getTid();
        ApiException apiException;
        try {
            // A null or empty tripId fails with 10801 before client.a$2() runs or the request is
            // filled in.
            if (TextUtils.isEmpty(tripId)) {
                throw new ApiException(new Status(10801, LocationStatusCode.getStatusCodeString(10801)));
            }
            client.a$2();
            historyStationInfoRequest.setTripId(tripId);
            String json = new Gson().toJson(historyStationInfoRequest);
            return client.doWrite(new a1("location.getHistoryStationInfo", json,
                    historyStationInfoRequest.getTid(), 12, (byte) 0));
        } catch (ApiException e) {
            apiException = e;
            FontScaling$_CC.m(apiException, new StringBuilder("getHistoryStationInfo api exception:"),
                "EnhanceClientImpl", tid);
        } catch (Exception e) {
            HMSLocationLog.e("EnhanceClientImpl", tid, "getHistoryStationInfo exception");
            apiException = new ApiException(new Status(10000, LocationStatusCode.getStatusCodeString(10000)));
        }
        taskCompletionSource.setException(apiException);
        return task;
    }
}
