// Stand-in for material-dialogs' FolderChooserDialog (commons 0.9.x). The served 0.9.6.0 build is
// compiled against the pre-AndroidX support library (its show() takes
// android.support.v4.app.FragmentManager), which this AndroidX app cannot hand it, and later
// versions dropped the class. It holds only the members the ATOL settings screen calls: a Builder
// with initialPath/tag/show(FragmentManager), and the FolderCallback the host activity implements.
// It lists the folders under the current one (".." goes up); "OK" hands the current folder to the
// activity.
package com.afollestad.materialdialogs.folderselector;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FolderChooserDialog extends DialogFragment {

  public interface FolderCallback {
    void onFolderSelection(@NonNull FolderChooserDialog dialog, @NonNull File folder);

    void onFolderChooserDismissed(@NonNull FolderChooserDialog dialog);
  }

  private File current = Environment.getExternalStorageDirectory();

  public File getCurrentFolder() {
    return current;
  }

  private List<String> entries() {
    List<String> names = new ArrayList<>();
    File[] dirs = current.listFiles(File::isDirectory);
    if (dirs != null) for (File d : dirs) names.add(d.getName());
    Collections.sort(names);
    if (current.getParentFile() != null) names.add(0, "..");
    return names;
  }

  @NonNull
  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    String path = getArguments() == null ? null : getArguments().getString("initial_path");
    if (path != null) current = new File(path);
    List<String> names = entries();
    return new AlertDialog.Builder(requireActivity())
        .setTitle(current.getAbsolutePath())
        .setItems(names.toArray(new String[0]), (d, which) -> {
          String name = names.get(which);
          File next = name.equals("..") ? current.getParentFile() : new File(current, name);
          getArguments().putString("initial_path", next.getAbsolutePath());
          FolderChooserDialog again = new FolderChooserDialog();
          again.setArguments(getArguments());
          again.show(getParentFragmentManager(), getTag());
        })
        .setPositiveButton(android.R.string.ok, (d, which) ->
            ((FolderCallback) requireActivity()).onFolderSelection(this, current))
        .setNegativeButton(android.R.string.cancel, null)
        .create();
  }

  @Override
  public void onDismiss(@NonNull DialogInterface dialog) {
    super.onDismiss(dialog);
    if (getActivity() instanceof FolderCallback) ((FolderCallback) getActivity()).onFolderChooserDismissed(this);
  }

  public static class Builder {
    private final Bundle args = new Bundle();
    private String tag = "[MD_FOLDER_SELECTOR]";

    public Builder(@NonNull Context context) {}

    public Builder initialPath(String initialPath) {
      args.putString("initial_path", initialPath);
      return this;
    }

    public Builder tag(String tag) {
      this.tag = tag;
      return this;
    }

    public FolderChooserDialog show(FragmentManager fragmentManager) {
      FolderChooserDialog dialog = new FolderChooserDialog();
      dialog.setArguments(args);
      dialog.show(fragmentManager, tag);
      return dialog;
    }
  }
}
