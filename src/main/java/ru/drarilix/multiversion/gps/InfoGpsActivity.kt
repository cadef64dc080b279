package ru.drarilix.multiversion.gps

import android.os.Bundle
import android.widget.ScrollView
import android.widget.TableRow
import android.widget.TextView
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
            findViewById<ScrollView>(R.id.scrollGpsInfo)!!,
            findViewById<TextView>(R.id.labelVersionGps)!!,
            findViewById<TableRow>(R.id.rowActivityType)!!,
            findViewById<TableRow>(R.id.rowPermissions)!!,
            findViewById<TextView>(R.id.textAccuracy)!!,
            findViewById<TextView>(R.id.textActivityType)!!,
            findViewById<TextView>(R.id.textEnableGps)!!,
            findViewById<TextView>(R.id.textGpsNeeded)!!,
            findViewById<TextView>(R.id.textGpsOn)!!,
            findViewById<TextView>(R.id.textGpsTimestamp)!!,
            findViewById<TextView>(R.id.textGrantLocationPermissions)!!,
            findViewById<TextView>(R.id.textLastLocation)!!,
            findViewById<TextView>(R.id.textLocationPermissions)!!,
            findViewById<TextView>(R.id.textLocationProvider)!!,
            findViewById<TextView>(R.id.textTakeCoordinates)!!,
            findViewById<TextView>(R.id.textVersionGps)!!,
            findViewById<TextView>(R.id.textWorkingDay)!!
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

    /** The GPS status the main form's location button shows: a fresh location, and whether the location permissions are granted. */
    class GpsState(val isLocationFresh: Boolean, val isPermissionsGranted: Boolean)
}
