package ru.drarilix.multiversion.gps

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.databinding.GpsInfoBinding
import ru.pelsatro.app.MainFormTaskGpsStatus
import java.util.Timer

/** GPS state screen (from MainForm): the GPS status task refreshes it every second while shown. */
class InfoGpsActivity : AppCompatActivity() {
    lateinit var binding: GpsInfoBinding
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.gps_info_core)
        binding = GpsInfoBinding(
            findViewById(R.id.scrollGpsInfo),
            findViewById(R.id.labelVersionGps),
            findViewById(R.id.rowActivityType),
            findViewById(R.id.rowPermissions),
            findViewById(R.id.textAccuracy),
            findViewById(R.id.textActivityType),
            findViewById(R.id.textEnableGps),
            findViewById(R.id.textGpsNeeded),
            findViewById(R.id.textGpsOn),
            findViewById(R.id.textGpsTimestamp),
            findViewById(R.id.textGrantLocationPermissions),
            findViewById(R.id.textLastLocation),
            findViewById(R.id.textLocationPermissions),
            findViewById(R.id.textLocationProvider),
            findViewById(R.id.textTakeCoordinates),
            findViewById(R.id.textVersionGps),
            findViewById(R.id.textWorkingDay)
        )
    }

    override fun onResume() {
        super.onResume()
        timer = Timer().apply { schedule(MainFormTaskGpsStatus(3, this@InfoGpsActivity), 0, 1000) }
    }

    override fun onPause() {
        timer?.cancel()
        super.onPause()
    }
}
