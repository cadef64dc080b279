package ru.drarilix.catalog.huawei.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import ru.drarilix.catalog.huawei.R;

/** View binding of layout/journal_item_54.xml, as the view-binding generator writes it. */
public final class JournalItem54Binding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final android.widget.ImageView image;

  @NonNull
  public final android.widget.LinearLayout container;

  @NonNull
  public final android.widget.TextView client;

  @NonNull
  public final android.widget.TextView tags;

  private JournalItem54Binding(@NonNull LinearLayout rootView, @NonNull android.widget.ImageView image, @NonNull android.widget.LinearLayout container, @NonNull android.widget.TextView client, @NonNull android.widget.TextView tags) {
    this.rootView = rootView;
    this.image = image;
    this.container = container;
    this.client = client;
    this.tags = tags;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static JournalItem54Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static JournalItem54Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.journal_item_54, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static JournalItem54Binding bind(@NonNull View rootView) {
    android.widget.ImageView image = rootView.findViewById(R.id.image);
    if (image == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.image));
    }
    android.widget.LinearLayout container = rootView.findViewById(R.id.container);
    if (container == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.container));
    }
    android.widget.TextView client = rootView.findViewById(R.id.client);
    if (client == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.client));
    }
    android.widget.TextView tags = rootView.findViewById(R.id.tags);
    if (tags == null) {
      throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(R.id.tags));
    }
    return new JournalItem54Binding((LinearLayout) rootView, image, container, client, tags);
  }
}
