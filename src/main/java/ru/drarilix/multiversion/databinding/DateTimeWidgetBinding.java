package ru.drarilix.multiversion.databinding;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;

import ru.drarilix.common.widgets.OutlinedFieldWidget;

/**
 * Views of the date and time widget (layout date_time_widget): the clear button and the date and
 * time fields.
 */
public final class DateTimeWidgetBinding {
  @NonNull
  public final MaterialButton buttonClear;

  @NonNull
  public final OutlinedFieldWidget dateField;

  @NonNull
  public final OutlinedFieldWidget timeField;

  public DateTimeWidgetBinding(@NonNull MaterialButton buttonClear, @NonNull OutlinedFieldWidget dateField,
      @NonNull OutlinedFieldWidget timeField) {
    this.buttonClear = buttonClear;
    this.dateField = dateField;
    this.timeField = timeField;
  }
}
