/*
 * Shows a layout chosen by the launching intent: the LayoutId int extra is read with -1 standing
 * for an absent extra, and only a real id is set as content; otherwise no content view is set
 * here.
 */
package ru.drarilix.multiversion.activity;

import android.content.Intent;
import android.os.Bundle;

import ru.drarilix.multiversion.DrariLixMaterialActivity;

public final class TestActivity extends DrariLixMaterialActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = this.getIntent();
        if (intent != null) {
            Integer layoutId = Integer.valueOf(intent.getIntExtra("LayoutId", -1));
            if (layoutId == -1) {
                layoutId = null;
            }
            if (layoutId != null) {
                this.setContentView(layoutId);
            }
        }
    }
}
