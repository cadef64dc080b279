package ru.drarilix.catalog.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import ru.drarilix.catalog.huawei.R;

/** View binding of layout/scanner_widget.xml (ScannerWidget), as the view-binding generator writes it. */
public final class ScannerWidgetBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextInputLayout layout;

  @NonNull
  public final TextInputEditText textEdit;

  @NonNull
  public final View buttonScan;

  @NonNull
  public final View buttonClear;

  private ScannerWidgetBinding(@NonNull View rootView, @NonNull TextInputLayout layout, @NonNull TextInputEditText textEdit, @NonNull View buttonScan, @NonNull View buttonClear) {
    this.rootView = rootView;
    this.layout = layout;
    this.textEdit = textEdit;
    this.buttonScan = buttonScan;
    this.buttonClear = buttonClear;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ScannerWidgetBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.scanner_widget, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScannerWidgetBinding bind(@NonNull View rootView) {
    int[] ids = {R.id.layout, R.id.textEdit, R.id.buttonScan, R.id.buttonClear};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      views[i] = rootView.findViewById(ids[i]);
      if (views[i] == null) {
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(ids[i]));
      }
    }
    return new ScannerWidgetBinding(rootView, (TextInputLayout) views[0], (TextInputEditText) views[1], views[2], views[3]);
  }
}
