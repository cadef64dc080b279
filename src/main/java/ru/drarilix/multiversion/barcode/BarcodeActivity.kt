/*
 * Relays a camera scan back to whoever launched this activity. On a fresh start, onCreate picks a
 * theme, builds the list of allowed formats and starts CameraActivity for a result.
 * onActivityResult then reads the decoded text and sends it through the Messenger that the caller
 * put in the launching intent. The activity finishes in every case.
 */
package ru.drarilix.multiversion.barcode

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BarcodeFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.photo.CameraActivity

class BarcodeActivity : AppCompatActivity() {
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Обрабатываем результат, полученный от сервиса сканирования
        if ((resultCode == RESULT_OK) && (requestCode == 1)) // Проверяем, что результат получен от сервиса сканирования
            if (data != null) {
                val barcode = data.getStringExtra("SCAN_RESULT") // Код распознанного штрихкода
                if (barcode != null) {
                    // The Messenger is read from the intent that started this activity, not from
                    // the result data; without it the code is dropped silently.
                    val messenger: Messenger? = intent.getParcelableExtra("MESSENGER")
                    if (messenger != null) { // Отправляем код штрихкода родительскому активити
                        try {
                            val msg: Message = Message.obtain(null, 3)
                            val bundle = Bundle()
                            bundle.putString("Barcode", barcode)
                            bundle.putInt("Source", 1)
                            msg.data = bundle
                            messenger.send(msg)
                        } catch (e: RemoteException) {
                            // A failed send is only logged, and the activity still finishes below.
                            Log.logError(e)
                        }
                    }
                }
            }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val sp = Globals.context.getSharedPreferences("Global", MODE_PRIVATE)
        // The default is System on Android 10 (Q) and newer, and Light on older versions.
        val colorScheme = if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) sp.getString("Theme", "System")!! else sp.getString("Theme", "Light")!!
        val currNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK

        // setTheme runs before super.onCreate so the chosen style applies to the views created
        // afterwards. System follows the night bits, e.g. UI_MODE_NIGHT_YES gives the dark theme;
        // Black is dark; any other stored value, or an undefined night mode, gives light.
        setTheme(when (colorScheme){
            "System" -> when (currNightMode) {
                Configuration.UI_MODE_NIGHT_NO -> R.style.MaterialLightTheme
                Configuration.UI_MODE_NIGHT_YES -> R.style.MaterialDarkTheme
                else -> R.style.MaterialLightTheme
            }
            "Black" -> R.style.MaterialDarkTheme
            else -> R.style.MaterialLightTheme
        })

        super.onCreate(savedInstanceState)
        // Runs only on a fresh start: after recreation with saved state, the camera activity
        // launched earlier is still pending, and launching again would open a second scanner.
        if (savedInstanceState == null) lifecycleScope.launch(Dispatchers.Main) {
            var barcodeTypes = arrayOf(BarcodeFormat.DATA_MATRIX, BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_128, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E)
            val barcodeTypesAsInt = intent.getIntArrayExtra("BARCODE_TYPES")
            if(barcodeTypesAsInt != null)
                // The extra carries enum ordinals, which are decoded back through values(); an
                // ordinal outside the enum range throws here.
                barcodeTypes = Array(barcodeTypesAsInt.size){ BarcodeFormat.values()[barcodeTypesAsInt[it]] }
            val startCameraActivity = Intent(this@BarcodeActivity, CameraActivity::class.java)
            startCameraActivity.action = "ru.drarilix.CameraActivity.SCAN_BARCODE"
            // Formats are passed on as ordinals again, the same encoding this activity received.
            startCameraActivity.putExtra("BarcodeTypes", barcodeTypes.map{ it.ordinal }.toIntArray())
            // Request code 1 is the value that onActivityResult checks.
            startActivityForResult(startCameraActivity, 1)
        }
    }

    companion object {
        @JvmField
        val typesBarcodeFindGood = arrayOf(BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_128, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E)
    }
}
