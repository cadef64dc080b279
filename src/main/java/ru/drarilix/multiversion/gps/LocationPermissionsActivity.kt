package ru.drarilix.multiversion.gps

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import ru.drarilix.catalog.huawei.R
import ru.pelsatro.app.MainFormClickListener

/** Asks for the location permissions that tracking needs; the button requests them. */
class LocationPermissionsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(Button(this).apply {
            setText(R.string.settings)
            setOnClickListener(MainFormClickListener(10, this@LocationPermissionsActivity))
        })
    }
}
