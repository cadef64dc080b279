package ru.drarilix.catalog.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import ru.drarilix.catalog.huawei.R;

/** View binding of layout/journal_55.xml, as the view-binding generator writes it. */
public final class Journal55Binding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final android.widget.TextView textTotals;

  @NonNull
  public final androidx.recyclerview.widget.RecyclerView listJournal;

  private Journal55Binding(@NonNull LinearLayout rootView, @NonNull android.widget.TextView textTotals, @NonNull androidx.recyclerview.widget.RecyclerView listJournal) {
    this.rootView = rootView;
    this.textTotals = textTotals;
    this.listJournal = listJournal;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Journal55Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Journal55Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.journal_55, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Journal55Binding bind(@NonNull View rootView) {
    android.widget.TextView textTotals = rootView.findViewById(R.id.textTotals);
    if (textTotals == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.textTotals));
    }
    androidx.recyclerview.widget.RecyclerView listJournal = rootView.findViewById(R.id.listJournal);
    if (listJournal == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.listJournal));
    }
    return new Journal55Binding((LinearLayout) rootView, textTotals, listJournal);
  }
}
