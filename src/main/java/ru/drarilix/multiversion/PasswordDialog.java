/*
 * Modal prompt that compares the typed text with the password given at construction. A match runs
 * onSuccess and closes the dialog; a mismatch shows a toast, runs onFailed and leaves the dialog
 * open for another try; cancelling also runs onFailed. Both callbacks are optional and are read
 * when the event fires, so they may be set after construction.
 */
package ru.drarilix.multiversion;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Objects;

import ru.drarilix.catalog.huawei.R;

public final class PasswordDialog extends AlertDialog {
    public final Context context;
    public final String password;
    public Runnable onSuccess = null;
    public Runnable onFailed = null;

    public PasswordDialog(Context context, String password) {
        super(context);
        this.context = context;
        this.password = password;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password);
        setOnCancelListener(_dialog -> {
            if (onFailed != null)
                onFailed.run();
        });
        final Button okButton = findViewById(R.id.buttonOK);
        okButton.setOnClickListener(_v -> {
            final EditText passwordBox = findViewById(R.id.editTextPassword);
            String pass = passwordBox.getText().toString();
            // The field is cleared after every attempt, right or wrong.
            passwordBox.setText("");
            // The typed text is never null, so a null expected password never matches.
            if (Objects.equals(pass, password)) {
                if (onSuccess != null)
                    onSuccess.run();
                // onSuccess runs before the dialog closes.
                dismiss();
                return;
            }
            Toast.makeText(context, R.string.wrongPassword, Toast.LENGTH_SHORT).show();
            if (onFailed != null)
                onFailed.run();
        });
        // AlertDialog windows start with these flags; clearing them lets the EditText take focus
        // and show the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }
}
