/*
 * Holds references to the views of a GPS status screen: one version label, two table rows, and
 * thirteen text views for accuracy, provider, permissions, timestamps and similar values. It is
 * built only through its constructor, which stores each view given to it. Filling in the texts and
 * toggling the rows is left to the code that holds the binding.
 */
package ru.drarilix.multiversion.databinding;

import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;

public final class GpsInfoBinding {
  @NonNull
  public final TextView labelVersionGps;

  /**
   * These two are TableRow references, so a caller can change the visibility of a whole row rather
   * than a single TextView.
   */
  @NonNull
  public final TableRow rowActivityType;

  @NonNull
  public final TableRow rowPermissions;

  @NonNull
  public final TextView textAccuracy;

  @NonNull
  public final TextView textActivityType;

  @NonNull
  public final TextView textEnableGps;

  @NonNull
  public final TextView textGpsNeeded;

  @NonNull
  public final TextView textGpsOn;

  @NonNull
  public final TextView textGpsTimestamp;

  @NonNull
  public final TextView textGrantLocationPermissions;

  @NonNull
  public final TextView textLastLocation;

  @NonNull
  public final TextView textLocationPermissions;

  @NonNull
  public final TextView textLocationProvider;

  @NonNull
  public final TextView textTakeCoordinates;

  @NonNull
  public final TextView textVersionGps;

  @NonNull
  public final TextView textWorkingDay;

  public GpsInfoBinding(@NonNull ScrollView rootView, @NonNull TextView labelVersionGps,
      @NonNull TableRow rowActivityType, @NonNull TableRow rowPermissions,
      @NonNull TextView textAccuracy, @NonNull TextView textActivityType,
      @NonNull TextView textEnableGps, @NonNull TextView textGpsNeeded,
      @NonNull TextView textGpsOn, @NonNull TextView textGpsTimestamp,
      @NonNull TextView textGrantLocationPermissions, @NonNull TextView textLastLocation,
      @NonNull TextView textLocationPermissions, @NonNull TextView textLocationProvider,
      @NonNull TextView textTakeCoordinates, @NonNull TextView textVersionGps,
      @NonNull TextView textWorkingDay) {
    this.labelVersionGps = labelVersionGps;
    this.rowActivityType = rowActivityType;
    this.rowPermissions = rowPermissions;
    this.textAccuracy = textAccuracy;
    this.textActivityType = textActivityType;
    this.textEnableGps = textEnableGps;
    this.textGpsNeeded = textGpsNeeded;
    this.textGpsOn = textGpsOn;
    this.textGpsTimestamp = textGpsTimestamp;
    this.textGrantLocationPermissions = textGrantLocationPermissions;
    this.textLastLocation = textLastLocation;
    this.textLocationPermissions = textLocationPermissions;
    this.textLocationProvider = textLocationProvider;
    this.textTakeCoordinates = textTakeCoordinates;
    this.textVersionGps = textVersionGps;
    this.textWorkingDay = textWorkingDay;
  }

}
