package ru.drarilix.multiversion.gps

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import ru.drarilix.catalog.huawei.R
import ru.pelsatro.app.MainFormClickListener

/** Asks to exempt the app from battery optimisation so that tracking goes on; the button opens the app's settings. */
class BatteryOptimizationActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            setText(R.string.settings)
            setOnClickListener(MainFormClickListener(9, this@BatteryOptimizationActivity))
        })
    }
}
