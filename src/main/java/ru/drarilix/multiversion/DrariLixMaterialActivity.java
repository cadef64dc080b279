/*
 * Base activity that keeps the shared Globals.context on a locale context of the current screen.
 * It is taken from contextLocale on attach, then rebuilt by Log.createLocaleContext on create and
 * on each resume, so the most recently resumed activity wins. Construction and finish call the
 * matching _HeadersCommonKt hooks.
 */
package ru.drarilix.multiversion;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.hatool.g0;

import okhttp3.internal._HeadersCommonKt;

import ru.drarilix.common.CommonMaterialActivity;
import ru.drarilix.common.Log;

abstract public class DrariLixMaterialActivity extends CommonMaterialActivity {
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        Globals.context = contextLocale;
    }

    @Override
    public void onResume() {
        super.onResume();
        final g0 event = Globals.eventFullLoadOrUpdateCompleted;
        // Rebuilt on every resume because another activity may have replaced the shared context
        // meanwhile.
        Globals.context = Log.createLocaleContext(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        final g0 event = Globals.eventFullLoadOrUpdateCompleted;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that code running during creation already sees this
        // screen's context.
        Globals.context = Log.createLocaleContext(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        _HeadersCommonKt.onDestroy(this);
        super.finish();
    }

    /** Конструктор */
    public DrariLixMaterialActivity() {
        _HeadersCommonKt.onCreate(this);
    }
}
