package ru.drarilix.catalog.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import ru.drarilix.catalog.huawei.R;

/** View binding of layout/journal_filter_55.xml, as the view-binding generator writes it. */
public final class JournalFilter55Binding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ru.drarilix.common.widgets.OutlinedComboBoxWidget widgetDocType;

  @NonNull
  public final ru.pelsatro.dbwidgets.DateWidget widgetDate;

  @NonNull
  public final ru.pelsatro.dbwidgets.FirmWidget widgetFirm;

  @NonNull
  public final ru.pelsatro.dbwidgets.ClientWidget widgetClient;

  @NonNull
  public final ru.pelsatro.dbwidgets.ContractWidget widgetContract;

  @NonNull
  public final android.widget.Button buttonClear;

  private JournalFilter55Binding(@NonNull LinearLayout rootView, @NonNull ru.drarilix.common.widgets.OutlinedComboBoxWidget widgetDocType, @NonNull ru.pelsatro.dbwidgets.DateWidget widgetDate, @NonNull ru.pelsatro.dbwidgets.FirmWidget widgetFirm, @NonNull ru.pelsatro.dbwidgets.ClientWidget widgetClient, @NonNull ru.pelsatro.dbwidgets.ContractWidget widgetContract, @NonNull android.widget.Button buttonClear) {
    this.rootView = rootView;
    this.widgetDocType = widgetDocType;
    this.widgetDate = widgetDate;
    this.widgetFirm = widgetFirm;
    this.widgetClient = widgetClient;
    this.widgetContract = widgetContract;
    this.buttonClear = buttonClear;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JournalFilter55Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JournalFilter55Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.journal_filter_55, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JournalFilter55Binding bind(@NonNull View rootView) {
    ru.drarilix.common.widgets.OutlinedComboBoxWidget widgetDocType = rootView.findViewById(R.id.widgetDocType);
    if (widgetDocType == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.widgetDocType));
    }
    ru.pelsatro.dbwidgets.DateWidget widgetDate = rootView.findViewById(R.id.widgetDate);
    if (widgetDate == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.widgetDate));
    }
    ru.pelsatro.dbwidgets.FirmWidget widgetFirm = rootView.findViewById(R.id.widgetFirm);
    if (widgetFirm == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.widgetFirm));
    }
    ru.pelsatro.dbwidgets.ClientWidget widgetClient = rootView.findViewById(R.id.widgetClient);
    if (widgetClient == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.widgetClient));
    }
    ru.pelsatro.dbwidgets.ContractWidget widgetContract = rootView.findViewById(R.id.widgetContract);
    if (widgetContract == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.widgetContract));
    }
    android.widget.Button buttonClear = rootView.findViewById(R.id.buttonClear);
    if (buttonClear == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.buttonClear));
    }
    return new JournalFilter55Binding((LinearLayout) rootView, widgetDocType, widgetDate, widgetFirm, widgetClient, widgetContract, buttonClear);
  }
}
