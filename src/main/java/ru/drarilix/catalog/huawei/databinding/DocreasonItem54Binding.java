package ru.drarilix.catalog.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import ru.drarilix.catalog.huawei.R;

/** View binding of layout/docreason_item_54.xml, as the view-binding generator writes it. */
public final class DocreasonItem54Binding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final android.widget.ImageView imageIcon;

  @NonNull
  public final android.widget.CheckBox checkMark;

  @NonNull
  public final android.widget.TextView text1;

  @NonNull
  public final android.widget.TextView text2;

  @NonNull
  public final android.widget.TextView textSum;

  @NonNull
  public final android.widget.TextView textDebt;

  private DocreasonItem54Binding(@NonNull LinearLayout rootView, @NonNull android.widget.ImageView imageIcon, @NonNull android.widget.CheckBox checkMark, @NonNull android.widget.TextView text1, @NonNull android.widget.TextView text2, @NonNull android.widget.TextView textSum, @NonNull android.widget.TextView textDebt) {
    this.rootView = rootView;
    this.imageIcon = imageIcon;
    this.checkMark = checkMark;
    this.text1 = text1;
    this.text2 = text2;
    this.textSum = textSum;
    this.textDebt = textDebt;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DocreasonItem54Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DocreasonItem54Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.docreason_item_54, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DocreasonItem54Binding bind(@NonNull View rootView) {
    android.widget.ImageView imageIcon = rootView.findViewById(R.id.imageIcon);
    if (imageIcon == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.imageIcon));
    }
    android.widget.CheckBox checkMark = rootView.findViewById(R.id.checkMark);
    if (checkMark == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.checkMark));
    }
    android.widget.TextView text1 = rootView.findViewById(R.id.text1);
    if (text1 == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.text1));
    }
    android.widget.TextView text2 = rootView.findViewById(R.id.text2);
    if (text2 == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.text2));
    }
    android.widget.TextView textSum = rootView.findViewById(R.id.textSum);
    if (textSum == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.textSum));
    }
    android.widget.TextView textDebt = rootView.findViewById(R.id.textDebt);
    if (textDebt == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.textDebt));
    }
    return new DocreasonItem54Binding((LinearLayout) rootView, imageIcon, checkMark, text1, text2, textSum, textDebt);
  }
}
