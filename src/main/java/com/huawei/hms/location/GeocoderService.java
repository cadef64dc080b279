/*
 * Offers reverse geocoding (coordinates to addresses) and forward geocoding (place name to
 * coordinates) as asynchronous Tasks over a LocationClientImpl. Each query first validates its
 * request and, on bad input, returns a Task already failed with a status code. Otherwise it builds
 * a GeocoderRequest and fills in language and country from the locale set by the constructor, or
 * from the device default. It then serialises the request to JSON and hands it to doWrite, whose
 * Task is returned. Any exception while doing this fails the local Task with a generic status
 * code.
 */
package com.huawei.hms.location;

import android.app.Activity;
import android.content.Context;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.locationSdk.LocationClient;
import com.huawei.hms.locationSdk.LocationClientImpl;
import com.huawei.hms.locationSdk.LocationWriteRequest;
import com.huawei.hms.support.api.client.Status;
import com.huawei.hms.support.api.entity.location.geocoder.GeocoderRequest;
import com.huawei.hms.support.api.location.common.HMSLocationLog;
import com.huawei.hms.support.api.location.common.exception.LocationStatusCode;
import com.huawei.hms.utils.Checker;
import com.huawei.hms.utils.JsonUtil;
import com.huawei.location.lite.common.log.LogLocation;

import java.util.Locale;

/**
 * Provides callers with a class of interfaces for querying address information based on latitude and longitude and querying address information
 * based on the address description provided by users.
 */
public class GeocoderService {
    /**
     * Both constructors store a LocationClientImpl here, and both query methods cast it back to
     * that type, so assigning any other LocationClient would make those casts throw
     * ClassCastException.
     */
    private LocationClient locationClient = null;

    /**
     * Constructor call method of the GeocoderService class.
     *
     * @param context Indicates the application context.
     * @param locale Indicates the instance for setting a language and region.
     */
    public GeocoderService(Context context, Locale locale) {
        // Only the context is checked; locale may be null, and each request then uses
        // Locale.getDefault() at the time of the call.
        Checker.assertNonNull(context);
        LocationClientImpl locationClientImpl =
            new LocationClientImpl(context, LocationClientImpl.API, null, LocationClientImpl.CLIENT_BUILDER);
        // Both query methods read the locale stored on the client.
        locationClientImpl.locale = locale;
        this.locationClient = locationClientImpl;
    }

    /**
     * Constructor call method of the GeocoderService class.
     *
     * @param activity Indicates the application activity.
     * @param locale Indicates the instance for setting a language and region.
     */
    public GeocoderService(Activity activity, Locale locale) {
        // Same setup as the Context constructor, except that the activity is passed to the client.
        Checker.assertNonNull(activity);
        LocationClientImpl locationClientImpl =
            new LocationClientImpl(activity, LocationClientImpl.API, null, LocationClientImpl.CLIENT_BUILDER);
        locationClientImpl.locale = locale;
        this.locationClient = locationClientImpl;
    }

    /**
     * Obtain the specified address description or place name from specified latitude and longitude.
     *
     * @param getFromLocationRequest Indicates the latitude, longitude and maximum number of results to query.
     * @return Return a method call of which the type is Task.
     */
    public Task getFromLocation(
        final GetFromLocationRequest getFromLocationRequest) {
        LocationClientImpl locationClientImpl = (LocationClientImpl) this.locationClient;
        // This task is returned only when validation fails or an exception is caught. On success
        // the Task from doWrite is returned instead, so the result comes from the client, not from
        // this source.
        TaskCompletionSource taskCompletion = new TaskCompletionSource();
        Task task = taskCompletion.getTask();
        // A null request fails with 10801.
        if (getFromLocationRequest == null) {
            taskCompletion.setException(new ApiException(
                new Status(10801, LocationStatusCode.getStatusCodeString(10801))));
            return task;
        }
        // Both bounds are inclusive. For example, latitude 90.0 passes, while latitude -91.0 with
        // longitude 10.0 sets latitudeState and fails with 10802.
        boolean latitudeState = getFromLocationRequest.getLatitude() < -90.0
            || getFromLocationRequest.getLatitude() > 90.0;
        boolean longitudeState = getFromLocationRequest.getLongitude() < -180.0
            || getFromLocationRequest.getLongitude() > 180.0;
        // Zero results is accepted; only negative counts are rejected.
        boolean maxState = getFromLocationRequest.getMaxResults() < 0;
        LogLocation.i("LocationGeocoderClientImpl", "isValidReversesRequest latitudeState = " + latitudeState
            + ",longitudeState = " + longitudeState + ",maxState = " + maxState);

        if (latitudeState || longitudeState || maxState){
            taskCompletion.setException(new ApiException(
                new Status(10802, LocationStatusCode.getStatusCodeString(10802))));
            return task;
        }

        LogLocation.i("LocationGeocoderClientImpl", "getFromLocation checkParams success");
        GeocoderRequest geocoderRequest =
            new GeocoderRequest(locationClientImpl.getContext(), getFromLocationRequest.getLatitude(),
                getFromLocationRequest.getLongitude(), getFromLocationRequest.getMaxResults());
        Locale locale = locationClientImpl.locale;
        // Language and country come from the same locale. For example, a locale of ("zh", "CN")
        // gives language "zh" and country "CN".
        geocoderRequest.setLanguage((locale == null ? Locale.getDefault() : locale).getLanguage());
        geocoderRequest.setCountry(
            (locale == null ? Locale.getDefault() : locale).getCountry());

        // The tid is read before the try so the catch block can log with it.
        String tid = geocoderRequest.getTid();
        try {
            HMSLocationLog.i("LocationGeocoderClientImpl", tid, "getFromLocation begin. Version Code = " + "61200300");
            String requestJson = JsonUtil.createJsonString(geocoderRequest);
            Context context = locationClientImpl.getContext();
            // The request is tagged "location.getFromLocation" and carries the JSON body and the
            // same tid as the log lines.
            LocationWriteRequest locationWriteRequest = new LocationWriteRequest(0, 1, "location.getFromLocation",
                requestJson, geocoderRequest.getTid());
            locationWriteRequest.context = context;
            return locationClientImpl.doWrite(locationWriteRequest);
        } catch (Exception e) {
            HMSLocationLog.e("LocationGeocoderClientImpl", tid, "getFromLocation exception");
            taskCompletion.setException(new ApiException(
                new Status(10000, LocationStatusCode.getStatusCodeString(10000))));
            return task;
        }

    }

    /**
     * Obtain the place name or address description of latitude and longitude corresponding to place name provided by users in a specified latitude and longitude range.
     *
     * @param getFromLocationNameRequest Indicates the place name, search range and maximum number of results to query.
     * @return Returns a method call of which the type is Task.
     */
    public Task getFromLocationName(
        final GetFromLocationNameRequest getFromLocationNameRequest) {
        LocationClientImpl locationClientImpl = (LocationClientImpl) this.locationClient;
        TaskCompletionSource taskCompletion = new TaskCompletionSource();
        Task task = taskCompletion.getTask();
        // A null request, a null name and an empty name all fail with 10801. A name of only spaces
        // is not empty and passes.
        if (getFromLocationNameRequest == null
            || getFromLocationNameRequest.getLocationName() == null
            || getFromLocationNameRequest.getLocationName().isEmpty()) {
            taskCompletion.setException(new ApiException(
                new Status(10801, LocationStatusCode.getStatusCodeString(10801))));
            return task;
        }

            // Each corner coordinate is range-checked on its own with inclusive bounds. The
            // corners are not compared with each other, so a lower-left latitude of 40 with an
            // upper-right latitude of 30 passes.
            boolean lowerLeftLatitudeState = getFromLocationNameRequest.getLowerLeftLatitude() < -90.0
                || getFromLocationNameRequest.getLowerLeftLatitude() > 90.0;
            boolean lowerLeftLongitudeState = getFromLocationNameRequest.getLowerLeftLongitude() < -180.0
                || getFromLocationNameRequest.getLowerLeftLongitude() > 180.0;
            boolean upperRightLatitudeState = getFromLocationNameRequest.getUpperRightLatitude() < -90.0
                || getFromLocationNameRequest.getUpperRightLatitude() > 90.0;
            boolean upperRightLongitudeState = getFromLocationNameRequest.getUpperRightLongitude() < -180.0
                || getFromLocationNameRequest.getUpperRightLongitude() > 180.0;
            boolean maxState = getFromLocationNameRequest.getMaxResults() < 0;

        // Any single out-of-range value fails the whole request with 10802.
        if (lowerLeftLatitudeState || lowerLeftLongitudeState || upperRightLatitudeState
            || upperRightLongitudeState || maxState) {
            taskCompletion.setException(new ApiException(
                new Status(10802, LocationStatusCode.getStatusCodeString(10802))));
            return task;
        }

        LogLocation.i("LocationGeocoderClientImpl", "getFromLocationName checkParams success");
        // The name and max count go to the constructor. The four bounding-box values are set
        // afterwards, unchanged, since they have already passed validation.
        GeocoderRequest geocoderRequest =
            new GeocoderRequest(locationClientImpl.getContext(), getFromLocationNameRequest.getLocationName(),
                getFromLocationNameRequest.getMaxResults());
        geocoderRequest.setLowerLeftLatitude(getFromLocationNameRequest.getLowerLeftLatitude());
        geocoderRequest.setLowerLeftLongitude(getFromLocationNameRequest.getLowerLeftLongitude());
        geocoderRequest.setUpperRightLatitude(getFromLocationNameRequest.getUpperRightLatitude());
        geocoderRequest.setUpperRightLongitude(getFromLocationNameRequest.getUpperRightLongitude());
        // As in getFromLocation, a null locale falls back to the device default when the request
        // is built.
        Locale locale = locationClientImpl.locale;
        geocoderRequest.setLanguage((locale == null ? Locale.getDefault() : locale).getLanguage());
        geocoderRequest.setCountry(
            (locale == null ? Locale.getDefault() : locale).getCountry());

        String tid = geocoderRequest.getTid();
        try {
            HMSLocationLog.i("LocationGeocoderClientImpl", tid, "getFromLocationName begin. Version Code = " + "61200300");
            String requestJson = JsonUtil.createJsonString(geocoderRequest);
            Context context = locationClientImpl.getContext();
            // Unlike the reverse query, this one uses the tag "location.getFromLocationName" and a
            // different second integer argument.
            LocationWriteRequest locationWriteRequest =
                new LocationWriteRequest(0, 0, "location.getFromLocationName",
                    requestJson, geocoderRequest.getTid());
            locationWriteRequest.context = context;
            // The client's own Task is returned, so transport or service errors arrive through it
            // rather than through taskCompletion.
            return locationClientImpl.doWrite(locationWriteRequest);
        } catch (Exception e) {
            HMSLocationLog.e("LocationGeocoderClientImpl", tid, "getFromLocationName exception");
            taskCompletion.setException(new ApiException(
                new Status(10000, LocationStatusCode.getStatusCodeString(10000))));
            return task;
        }

    }
}
