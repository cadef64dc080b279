package ru.drarilix.multiversion.communication;

import android.app.Activity;

import ru.drarilix.multiversion.Globals;
import ru.drarilix.multiversion.DrariLixMaterialActivity;

public abstract class DataExchangeActivity extends DrariLixMaterialActivity implements IDataExchangeActivity {
    public final void setProgress(Float value) {
        // не поддерживаем отображение прогресса
    }

    @Override
    public final void AppendText(int resId) {
        // The instance must also be a ru.pelsatro DataExchangeActivity. Any failed cast or lookup
        // is silently ignored.
        try {
            String text = Globals.context.getString(resId);
            ((ru.pelsatro.communication.DataExchangeActivity)this).AppendText(text);
        } catch (Exception ex) {

        }
    }

    @Override
    public final Activity getActivity() {
        return this;
    }
}
