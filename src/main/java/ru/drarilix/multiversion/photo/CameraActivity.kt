/*
 * Runs a full-screen camera screen that either takes one photo for a database object or scans
 * barcodes, depending on the intent action. The surface callbacks open and close the camera
 * through startCamera and stopCamera. A shutter tap goes through onTakePhoto, optional autofocus
 * and onPhotoTaked, which may check the agent's distance to the client and draw a text overlay
 * before the view switches from preview to the captured image. The save button then builds EXIF
 * data in createExifAttributes, writes the JPEG under the database's photo directory, records it
 * in the Photos table and finishes with the relative path as the result. Camera choice, picture
 * size, autofocus and flash mode persist in shared preferences between runs.
 */
package ru.drarilix.multiversion.photo

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.hardware.Camera
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.media.ExifInterface
import android.os.Bundle
import android.os.ResultReceiver
import android.util.SparseArray
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ScaleGestureDetector
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView

import androidx.appcompat.widget.AppTooltipPopup as TooltipPopup
import androidx.documentfile.provider.DocumentFile
import androidx.room.AppRoomOpenHelper as RoomOpenHelper
import androidx.tracing.AppTrace as Trace
import androidx.transition.AppViewUtilsApi21 as ViewUtilsApi21

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.huawei.hms.push.AgentSettings

import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Formatter
import java.util.TimeZone

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

import okio.AppByteString as ByteString

import ru.drarilix.catalog.app.profile.getTimeLastUsed
import ru.drarilix.catalog.app.profile.isMockProvider
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.ComboBoxWidget
import ru.drarilix.multiversion.ExifManager
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixEditionEnum
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.gps.GPSService

/**
 * Listens to the accelerometer itself so that the device orientation at the moment of capture can
 * be written into EXIF.
 */
class CameraActivity : DrariLixMaterialActivity(), SensorEventListener {
    /**
     * Intent action. onCreate turns an empty or missing action into the take-photo action, and
     * startCamera uses the barcode actions to decide whether a scan is prepared.
     */
    var action: String? = null
    var api9: RoomOpenHelper? = null
    var camera: Camera? = null
    var contextBarcodeDetector: TooltipPopup? = null
    /**
     * Rooted path built as "/" plus fileRelPath on save. finish returns a result only when it is
     * non-null, and every save failure resets it to null.
     */
    var filePath: String? = null
    var fileRelPath: String? = null
    /**
     * JPEG bytes from the last capture, possibly re-encoded with the text overlay;
     * updateVisibility displays them and the save button writes them out.
     */
    var imageData: ByteArray? = null
    /**
     * Reused by onPhotoTaked to hold the overlay timestamp; its UTC zone does not affect the
     * printed time, because the formatter's own zone decides that.
     */
    val now: Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    /**
     * True while the live preview is shown and false while the captured image is shown;
     * startCamera opens the camera only in preview mode.
     */
    var previewMode = true
    /**
     * Relative path template whose <DATE_TIME> placeholder is replaced at save time.
     */
    var filePathPattern: String? = ""
    var objectId: String? = ""
    var objectType = 0
    var clientId: String? = null
    /**
     * Updated continuously from the accelerometer as an EXIF orientation value; imageOrientation
     * is the copy frozen when the shutter is pressed.
     */
    var currentOrientation = 1
    var imageOrientation = 1
    var finished = false
    var sensorManager: SensorManager? = null
    var accelerometerSensor: Sensor? = null
    /**
     * When false the file is still written, but no Photos row is inserted.
     */
    var savePhotoToDatabase = true
    var cameraIndex = 0
    /**
     * Zero until preferences hold a chosen size; the value is passed to
     * RoomOpenHelper.setCameraParameters as it stands.
     */
    var pictureWidth = 0
    var pictureHeight = 0
    var autoFocusEnabled = true
    var flashMode: String? = Camera.Parameters.FLASH_MODE_OFF
    /**
     * Reset by startCamera each time the camera opens, so in auto or macro focus mode the first
     * shot after a restart focuses again.
     */
    var autoFocusCompleted = false
    /**
     * Set when a shot waits for focus; the autofocus callback then fires the shutter once and
     * clears the flag.
     */
    var takePhotoOnAutoFocus = false

    val autoFocusCallback: Camera.AutoFocusCallback = Camera.AutoFocusCallback { _, _ ->
        if (takingPhoto) {
            return@AutoFocusCallback
        }
        autoFocusCompleted = true
        if (takePhotoOnAutoFocus) {
            // Re-enters the shutter handler; autoFocusCompleted is now true, so this time it goes
            // straight to takePicture.
            onTakePhoto.onClick(null)
            takePhotoOnAutoFocus = false
        }
        ByteString.Companion.runBarcodeAutofocus(this@CameraActivity)
    }

    /**
     * Releases the camera before the result is built, so the device is free when the caller
     * resumes.
     */
    override fun finish() {
        stopCamera()
        // A result is set only after a successful save; leaving without saving keeps the default
        // result.
        if (filePath != null) {
            val intent = Intent()
            intent.putExtra("PhotoPath", fileRelPath)
            setResult(RESULT_OK, intent)
            // Callers may also pass a ResultReceiver, which gets the same relative path under the
            // key Photo.
            val receiver = getIntent().getParcelableExtra<ResultReceiver>("ResultReceiver")
            if (receiver != null) {
                val data = Bundle()
                data.putString("Photo", fileRelPath)
                receiver.send(RESULT_OK, data)
            }
        }
        // For multi-code scanning the result is replaced by the collected codes as a string array,
        // so this branch wins over the photo result if both apply.
        if ("ru.drarilix.CameraActivity.SCAN_BARCODES".equals(getIntent().action)) {
            val detector = contextBarcodeDetector
            if (detector != null) {
                val intent = Intent()
                intent.putExtra("SCAN_RESULT",
                    (detector.mTmpDisplayFrame as ArrayList<String?>).toArray(arrayOfNulls<String>(0)))
                setResult(RESULT_OK, intent)
            }
        }
        // Marks the activity as finishing so that onPause does not call finish a second time.
        finished = true
        super.finish()
        // Settings are stored after super.finish. They include any camera, size, autofocus or
        // flash changes made in this session and are read back in the next onCreate.
        val sharedPref = getSharedPreferences(this::class.java.name, MODE_PRIVATE)
        val ed = sharedPref.edit()
        ed.putInt("CameraIndex", cameraIndex)
        ed.putInt("PictureWidth", pictureWidth)
        ed.putInt("PictureHeight", pictureHeight)
        ed.putBoolean("AutoFocus", autoFocusEnabled)
        ed.putString("FlashMode", flashMode)
        ed.apply()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val orientation = newConfig.orientation
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Title removal and full screen are requested before super.onCreate and setContentView,
        // since window features cannot be requested after content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.hide()
        }
        // Created before the layout is set up; when present, it enables pinch zoom, the settings
        // button and opening the camera by index.
        api9 = RoomOpenHelper(16, 0.toByte())
        var intent = getIntent()
        action = intent.action
        if (action == null || action!!.isEmpty()) {
            action = "ru.drarilix.CameraActivity.TAKE_PHOTO"
        }
        // Only the take-photo action needs the target object; the scan actions skip these extras
        // and the saved state.
        if (action.equals("ru.drarilix.CameraActivity.TAKE_PHOTO")) {
            filePathPattern = intent.getStringExtra("FilePathPattern")
            // These extras are needed for saving: the pattern builds the file path, and the object
            // id and type go into the Photos row and the EXIF description.
            Log.assertTrue("FilePathPattern is null", filePathPattern != null)
            clientId = intent.getStringExtra("ClientId")
            objectId = intent.getStringExtra("ObjectId")
            Log.assertTrue("ObjectId is null", objectId != null)
            objectType = intent.getIntExtra("ObjectType", 0)
            Log.assertTrue("ObjectType=0", objectType != 0)
            savePhotoToDatabase = intent.getBooleanExtra("SavePhotoToDatabase", true)
            // After recreation, restores the saved path and whether the captured image was
            // showing.
            if (savedInstanceState != null) {
                filePath = savedInstanceState.getString("FilePath")
                previewMode = savedInstanceState.getBoolean("PreviewMode")
            }
        }
        setContentView(R.layout.camera)
        val surfacePreview = findViewById<SurfaceView>(R.id.surfacePreview)
        val holder = surfacePreview!!.holder
        // The old Camera preview API requires push buffers on early platform versions; newer
        // versions ignore this call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        holder.addCallback(surfaceCallback)
        val zoomHelper = api9
        if (zoomHelper != null) {
            val listener = ScaleGestureDetector(this,
                zoomHelper.delegate as ScaleGestureDetector.OnScaleGestureListener)
            // Pinch gestures go to the zoom detector; clicks still reach the view
            surfacePreview!!.setOnTouchListener { _, event ->
                listener.onTouchEvent(event)
                false
            }
        }
        surfacePreview!!.setClickable(true)
        // A tap on the preview starts a focus pass, and the same callback then fires a pending
        // shot if there is one.
        surfacePreview!!.setOnClickListener { buttonView ->
            if (camera != null && !takingPhoto) {
                camera!!.autoFocus(autoFocusCallback)
            }
        }
        val buttonSettings = findViewById<ImageButton>(R.id.buttonSettings)
        // The settings dialog relies on the same helper used for zoom, so without the helper the
        // button is hidden.
        if (api9 != null) {
            buttonSettings!!.setOnClickListener(onSettings)
        } else {
            buttonSettings!!.visibility = View.GONE
        }
        val buttonTakePhoto = findViewById<ImageButton>(R.id.buttonTakePhoto)
        buttonTakePhoto!!.setOnClickListener(onTakePhoto)
        val buttonSave = findViewById<Button>(R.id.buttonSave)
        // Save runs in a fixed order: EXIF attributes first (they may throw and block saving),
        // then the file name, the target directory, the file write and finally the database row.
        // Any failure clears filePath, so finish returns no result.
        buttonSave!!.setOnClickListener {
            val descr = findViewById<EditText>(R.id.textDescr)!!.text.toString()
            try {
                val exifInterface = SparseArray<Any>()
                val attrs = SparseArray<Any>()
                val gpsInfo = SparseArray<Any>()
                createExifAttributes(
                    descr,
                    imageOrientation,
                    exifInterface,
                    attrs,
                    gpsInfo
                )
                fileRelPath = filePathPattern
                val formatter = Formatter()
                val calendar = Calendar.getInstance()
                // Builds the stamp from a two-digit day, a two-digit month (Calendar months start
                // at zero, hence +1), a four-digit year, an underscore, then hours, minutes and
                // seconds in local time, so "<DATE_TIME>.jpg" becomes "ddMMyyyy_HHmmss.jpg".
                formatter.format("%02d%02d%04d_%02d%02d%02d",
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE),
                    calendar.get(Calendar.SECOND))
                fileRelPath = fileRelPath!!.replace("<DATE_TIME>", formatter.toString())
                formatter.close()
                // The leading slash gives File a rooted path, so parent and name below split it
                // into the subdirectory part and the file name.
                filePath = "/" + fileRelPath
                val database = Globals.CurrentDatabase
                // Without an open database nothing is written and the activity stays open.
                if (database == null) {
                    filePath = null
                    return@setOnClickListener
                }
                val photosDirUri = database.getPhotoDirUri(this@CameraActivity)
                val photoFile = File(filePath)
                val photoDirName = photoFile.parent
                val photosDir: DocumentFile?
                if (photoDirName != null) {
                    Trace.createSubdirs(this@CameraActivity, photosDirUri, photoDirName)
                    photosDir = Trace.getDirDocumentFile(this@CameraActivity,
                        Trace.appendPath(photosDirUri, photoDirName))
                } else {
                    photosDir = Trace.getDirDocumentFile(this@CameraActivity, photosDirUri)
                }
                // createFile returns null when it cannot create the file; that case becomes a
                // user-facing MessageException naming the path.
                val photoDocFile = photosDir!!.createFile("image/*", photoFile.name)
                if (photoDocFile == null) {
                    throw MessageException(String.format(getString(R.string.msgCantCreateFile), filePath))
                }
                // The ExifManager is reset to an empty data source. It then writes the captured
                // bytes, passed through ExifManager.clear, together with the three attribute sets
                // built above.
                val exif = ExifManager()
                exif.dsOffsPos = 0
                exif.dsData = null
                val os = contentResolver.openOutputStream(photoDocFile.uri)
                // use closes the stream even when writing throws.
                os!!.use { it.write(exif.writeAttributes(ExifManager.clear(imageData), exifInterface, attrs, gpsInfo)) }
                if (savePhotoToDatabase) {
                    // Every new row starts with Sent = 0 and stores the relative path, not the
                    // rooted one.
                    Globals.CurrentDatabase.Database!!.execSQL(
                        "INSERT INTO Photos(ObjectId,ObjectType,Path,Sent) VALUES(?,?,?,0)",
                        arrayOf<Any?>(objectId, objectType, fileRelPath)
                    )
                }
            } catch (e: MessageException) {
                // A MessageException carries text meant for the user, so it is shown but not
                // logged.
                filePath = null
                Log.alertError(this@CameraActivity, e)
                return@setOnClickListener
            } catch (e: Exception) {
                filePath = null
                Log.logError(e)
                Log.alertError(this@CameraActivity, e)
                return@setOnClickListener
            }
            // Reached only after a successful write; finish then returns the relative path.
            finish()
        }
        val buttonDelete = findViewById<Button>(R.id.buttonDelete)
        buttonDelete!!.setOnClickListener(onDeletePhoto)
        // Sets the initial view from previewMode, which may have been restored as false above.
        updateVisibility()
        sensorManager = getSystemService(SENSOR_SERVICE) as SensorManager
        // May be null on devices without an accelerometer; onResume and onPause then skip the
        // listener, and currentOrientation keeps its initial value.
        accelerometerSensor = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        val sharedPref = getSharedPreferences(this::class.java.name, MODE_PRIVATE)
        // These preferences are written in finish; a stored width and height of zero mean no size
        // has been chosen.
        cameraIndex = sharedPref.getInt("CameraIndex", 0)
        pictureWidth = sharedPref.getInt("PictureWidth", 0)
        pictureHeight = sharedPref.getInt("PictureHeight", 0)
        autoFocusEnabled = sharedPref.getBoolean("AutoFocus", true)
        flashMode = sharedPref.getString("FlashMode", Camera.Parameters.FLASH_MODE_OFF)
        setTitle(getResources().getText(R.string.app_name_main).toString() + " - " + getString(R.string.camera))
        // takingPhoto lives in the companion object and so outlives an instance; clearing it here
        // keeps a shot left unfinished by an earlier instance from locking the shutter.
        takingPhoto = false
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    /**
     * Leaving the screen always ends the activity; the finished flag prevents a second finish when
     * onPause follows finish itself.
     */
    override fun onPause() {
        super.onPause()
        if (accelerometerSensor != null && sensorManager != null) {
            sensorManager!!.unregisterListener(this)
        }
        if (!finished) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (accelerometerSensor != null && sensorManager != null) {
            sensorManager!!.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }


    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        savedInstanceState.putBoolean("PreviewMode", previewMode)
        savedInstanceState.putString("FilePath", filePath)
        super.onSaveInstanceState(savedInstanceState)
    }

    /**
     * Picks the axis that carries gravity, which is the one whose absolute reading is nearest 9.8.
     * For example, x = 9.5 and y = 0.5 give 0.3 against 9.3, so x wins, and a positive x means
     * ORIENTATION_NORMAL. If y wins and is negative, the result is ORIENTATION_ROTATE_270. The z
     * axis is ignored.
     */
    override fun onSensorChanged(event: SensorEvent) {
        if (abs(9.8f - abs(event.values[0])) < abs(9.8f - abs(event.values[1]))) {
            currentOrientation = if (event.values[0] > 0) ExifInterface.ORIENTATION_NORMAL else ExifInterface.ORIENTATION_ROTATE_180
        } else {
            currentOrientation = if (event.values[1] > 0) ExifInterface.ORIENTATION_ROTATE_90 else ExifInterface.ORIENTATION_ROTATE_270
        }
    }

    /**
     * Discards the captured image and returns to preview; imageData stays until the next capture
     * replaces it.
     */
    val onDeletePhoto = View.OnClickListener {
        previewMode = true
        updateVisibility()
        if (camera != null) {
            // Restarts frames when the camera is still open, since takePicture leaves its preview
            // stopped.
            camera!!.stopPreview()
            camera!!.startPreview()
        }
    }

    /**
     * Runs after capture. An optional proximity check may reject the shot first. For the object
     * types in waterTypes, a text overlay with the client name and time is then burned into the
     * JPEG. Last, the view switches to the captured image.
     */
    val onPhotoTaked = Camera.PictureCallback { data, _ ->
        var position: Location? = GPSService.locationLastUsed
        var photoText = false
        val sharedPref = Globals.context.getSharedPreferences("Global", MODE_PRIVATE)
        // The proximity check applies only within working time, as decided by
        // ViewUtilsApi21.isWorkTime, and only for editions other than Normal.
        if (ViewUtilsApi21.isWorkTime(Globals.CurrentDatabase.Database!!, Date())) {
            var edition: DrariLixEditionEnum
            try {
                // Edition code 1 maps to Pro, 2 to Normal and anything else to Demo; any exception
                // while reading or checking the code also yields Demo.
                val code = sharedPref.getInt("Edition", 0)
                Log.assertTrue("Invalid DrariLix edition", code >= 0 && code <= 2)
                edition = when (code) {
                    1 -> DrariLixEditionEnum.Pro
                    2 -> DrariLixEditionEnum.Normal
                    else -> DrariLixEditionEnum.Demo
                }
            } catch (e: Exception) {
                edition = DrariLixEditionEnum.Demo
            }
            if (edition != DrariLixEditionEnum.Normal) {
                // Databases with versionCode below 30 use the fixed agent setting; newer ones use
                // a named right whose value must be exactly "1".
                if (Globals.CurrentDatabase.versionCode < 30) {
                    photoText = AgentSettings.isAgentMustBeNearClient(Globals.CurrentDatabase.Database)
                } else {
                    photoText = AgentSettings.getRight(Globals.CurrentDatabase.Database,
                        "КонтролироватьСозданиеФотографий",
                        "") == "1"
                }
            }
        }

        if (clientId != null && photoText) {
            val client = Client.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, clientId!!)
            val latitudeProperty = client.internalProps
            val longitudeProperty = client.internalProps
            // A client whose latitude or longitude is zero counts as having no location, so no
            // distance is checked and the shot is accepted.
            if (latitudeProperty.latitude != 0.0 && longitudeProperty.longitude != 0.0) {
                // Each rejection shows a message and returns to preview through
                // recoverTakePhotoError, discarding the captured data.
                if (position == null) {
                    Log.alertError(this@CameraActivity, getString(R.string.msgNoGpsSignal))
                    recoverTakePhotoError()
                    return@PictureCallback
                }
                if (clientId!!.isEmpty()) {
                    Log.alertError(this@CameraActivity, getString(R.string.msgClientEmpty))
                    recoverTakePhotoError()
                    return@PictureCallback
                }
                if (isMockProvider(position)) {
                    Log.alertError(this@CameraActivity, getString(R.string.msgMockGpsWarn))
                    recoverTakePhotoError()
                    return@PictureCallback
                }
                // distanceBetween writes the metres between the client and the last fix into the
                // first array element; the message shows the rounded value, e.g. 612.4 m shows as
                // 612.
                val distances = FloatArray(1)
                Location.distanceBetween(
                    latitudeProperty.latitude,
                    longitudeProperty.longitude,
                    position.latitude,
                    position.longitude,
                    distances)
                if (distances[0] > 500) { // 500м - должны быть у клиента
                    Log.alertError(this@CameraActivity, String.format(getString(R.string.msgClientTooFar),
                        Math.round(distances[0])))
                    recoverTakePhotoError()
                    return@PictureCallback
                }
            }
        }
        imageData = data
        previewMode = false
        var photoDescrType = false
        // Only object types listed in waterTypes get the overlay; for all others the raw camera
        // JPEG is kept.
        for (i in CameraActivity.waterTypes.indices) {
            if (objectType != CameraActivity.waterTypes[i]) {
                continue
            }
            photoDescrType = true
            break
        }
        if (!photoDescrType) {
            updateVisibility()
            // takingPhoto is cleared through a post to the button's message queue, so the clearing
            // runs only after this callback and the view update have finished.
            findViewById<ImageButton>(R.id.buttonTakePhoto)!!.post { takingPhoto = false }
            return@PictureCallback
        }

        try {
            val descriptions = ArrayList<String>()
            // The position is read again and a mock fix is dropped, so in that case the printed
            // time falls back to the device clock.
            position = GPSService.locationLastUsed
            if (isMockProvider(position)) {
                position = null
            }
            if (clientId != null) {
                descriptions.add(Client.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!,
                    clientId!!).Descr)
            }
            val currentTime = System.currentTimeMillis()
            val lastGPSTime = if (position != null) position.time else 0
            val dateTimeFormat: SimpleDateFormat
            // A GPS fix no older than 60 seconds supplies the printed time, with a zone name, in
            // the configured zone. Otherwise, including when there is no fix and lastGPSTime is 0,
            // the device clock is printed in the default zone without a zone name.
            if (currentTime - lastGPSTime <= 60000) {
                dateTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss (z)", resources.configuration.locale)
                val rawOffset = TimeZone.getDefault().rawOffset
                var timezoneOffset = 0
                try {
                    // The hour offset comes from a named right and is clamped to -12..14. If the
                    // right is missing or not a number, the parse throws and the offset stays 0; a
                    // value of 3 becomes 10,800,000 ms below.
                    timezoneOffset = max(min(Integer.valueOf(AgentSettings.getRight(Globals.CurrentDatabase.Database,
                        "ЧасовойПояс", "")), 14), -12)
                } catch (e: Exception) {
                }

                timezoneOffset *= 3600000
                dateTimeFormat.setTimeZone(
                    TimeZone.getTimeZone(TimeZone.getAvailableIDs(timezoneOffset)!![0])
                )
                now.timeInMillis = lastGPSTime
            } else {
                dateTimeFormat = SimpleDateFormat("dd/MM/yyyy HH:mm:ss", resources.configuration.locale)
                now.timeInMillis = currentTime
            }
            descriptions.add(dateTimeFormat.format(now.time))

            val options = BitmapFactory.Options()
            options.inMutable = true
            // Decoded as mutable so the Canvas can draw straight onto the bitmap.
            val viewBitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)

            // The font is 7 points, scaled for the display density.
            val fontSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, 7f, resources.displayMetrics)
            val paint = Paint()
            paint.color = -1275167232
            paint.style = Paint.Style.FILL
            paint.typeface = Typeface.create("Arial", Typeface.NORMAL)
            paint.textSize = fontSize
            val canvas = Canvas(viewBitmap)
            // The first line sits one and a half font heights above the bottom edge and 2% of the
            // width in from the left; each further row moves up by one font height.
            val baseline = canvas.height - fontSize * 3 / 2
            val left = canvas.width * 0.02f

            // Lines are drawn bottom-up, each one filled from the end of the text
            var row = 0
            // Descriptions are walked from last to first, so the time stamp ends up on the bottom
            // row and the client name above it.
            for (i in descriptions.indices.reversed()) {
                var text = descriptions[i]
                while (text.isNotEmpty()) {
                    val length = text.length
                    var line = ""
                    var ch = 0
                    // Characters move from the end of the remaining text to the front of the line
                    // while the line plus one extra W still fits the width minus the left margin.
                    // A long text therefore breaks with its tail on the lower row and its head on
                    // the rows above.
                    while (ch < length && paint.measureText(line + "W") <= canvas.width - left) {
                        line = text[text.length - 1] + line
                        text = text.substring(0, text.length - 1)
                        ch++
                    }
                    canvas.drawText(line, left, baseline - row * fontSize, paint)
                    row++
                }
            }
            val os = ByteArrayOutputStream()
            // Re-encoding at quality 94 replaces the camera JPEG, so imageData no longer holds the
            // camera's own bytes.
            viewBitmap.compress(Bitmap.CompressFormat.JPEG, 94, os)
            imageData = os.toByteArray()
        } catch (e: Exception) {
            Log.logError(e)
        }

        System.gc()
        updateVisibility()
        findViewById<ImageButton>(R.id.buttonTakePhoto)!!.post { takingPhoto = false }
    }
    /**
     * Opens the camera settings dialog only while a camera is open and no shot is in progress.
     */
    val onSettings = View.OnClickListener {
        val currentCamera = camera
        if (currentCamera != null && !takingPhoto) {
            val settings = CameraSettings()
            settings.camera = currentCamera
            settings.cameraIndex = cameraIndex
            settings.autoFocusEnabled = autoFocusEnabled
            // CameraSettings calls this after a change. Hiding and then reshowing the preview
            // destroys and recreates the surface, so the surface callbacks reopen the camera with
            // the new settings, and previewMode ends as it started.
            settings.cameraChangedListener = Runnable {
                val wasPreview = previewMode
                previewMode = false
                updateVisibility()
                previewMode = wasPreview
                updateVisibility()
            }
            // One entry per device camera, labelled with the camera label, its one-based number
            // and, when the facing is back or front, the matching label in parentheses.
            val cameras = (0 until Camera.getNumberOfCameras()).map { index ->
                val info = Camera.CameraInfo()
                Camera.getCameraInfo(index, info)
                var label = Globals.context.getString(R.string.labelCamera) + " " + (index + 1)
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    label = label + " (" + Globals.context.getString(R.string.backCamera) + ")"
                } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    label = label + " (" + Globals.context.getString(R.string.frontCamera) + ")"
                }
                CameraSettings.CameraHolder(index, label)
            }.toTypedArray()
            settings.cameras = cameras
            settings.parameters = (settings.camera as Camera).parameters

            // Material dialogs only when the theme provides the AppCompat attributes
            val value = TypedValue()
            val materialBuilder: MaterialAlertDialogBuilder?
            val platformBuilder: AlertDialog.Builder?
            if (theme.resolveAttribute(R.attr.actionBarStyle, value, true)) {
                materialBuilder = MaterialAlertDialogBuilder(this@CameraActivity)
                platformBuilder = null
            } else {
                platformBuilder = AlertDialog.Builder(this@CameraActivity)
                materialBuilder = null
            }
            val view = LayoutInflater.from(this@CameraActivity).inflate(R.layout.camera_settings, null)
            if (materialBuilder != null) {
                materialBuilder.setView(view)
            } else if (platformBuilder != null) {
                platformBuilder.setView(view)
            }
            if (materialBuilder != null) {
                materialBuilder.setTitle(R.string.settings)
            } else if (platformBuilder != null) {
                platformBuilder.setTitle(R.string.settings)
            }
            val widget = view.findViewById<ComboBoxWidget>(R.id.spinnerCamera)
            val adapter = ArrayAdapter(this@CameraActivity, android.R.layout.select_dialog_singlechoice, cameras)
            widget.itemsAdapter = adapter
            widget.title = getString(R.string.camera)
            val selectedIndex = settings.cameraIndex
            // The stored index is preselected only if that camera still exists.
            if (selectedIndex >= 0 && selectedIndex < cameras.size) {
                widget.set(cameras[selectedIndex])
            }
            widget.setOnSelectedListener(settings.createCameraSelectedListener(widget, view))
            settings.initCameraParameters(view)
            if (materialBuilder != null) {
                // The OK button has no listener and only closes the dialog; changes apply through
                // the selection and parameter listeners set above.
                materialBuilder.setPositiveButton(R.string.ok, null)
            } else if (platformBuilder != null) {
                platformBuilder.setPositiveButton(R.string.ok, null)
            }
            val dialog: Dialog = materialBuilder?.create() ?: platformBuilder!!.create()
            settings.dialog = dialog
            dialog.show()
        }
    }
    /**
     * In auto or macro focus mode, the first tap after the camera opens starts a focus pass. With
     * autofocus enabled the shot then waits for autoFocusCallback; otherwise it proceeds at once
     * while focusing runs.
     */
    val onTakePhoto: View.OnClickListener = View.OnClickListener {
        if (camera != null && !takingPhoto) {
            val focusMode = camera!!.parameters.focusMode
            if (focusMode.equals(Camera.Parameters.FOCUS_MODE_AUTO) ||
                    focusMode.equals(Camera.Parameters.FOCUS_MODE_MACRO)) {
                if  (!autoFocusCompleted) {
                    takePhotoOnAutoFocus = true
                    camera!!.autoFocus(autoFocusCallback)
                    if (autoFocusEnabled) {
                        return@OnClickListener
                    }
                }
            }
            takePhotoOnAutoFocus = false
            // Set before the picture request so that taps, focus callbacks and the settings button
            // are ignored until onPhotoTaked or recoverTakePhotoError clears it.
            takingPhoto = true
            val buttonTakePhoto = findViewById<ImageButton>(R.id.buttonTakePhoto)
            buttonTakePhoto!!.visibility = View.INVISIBLE
            // Orientation is frozen at the tap, so turning the device during capture does not
            // change what EXIF records.
            imageOrientation = currentOrientation
            // Posting lets the hidden button take effect before the capture call runs.
            buttonTakePhoto.post { camera!!.takePicture(null, null, null, onPhotoTaked) }
        }
    }
    /**
     * Each create or change closes the camera completely and reopens it, so size and parameter
     * changes start from a freshly opened camera.
     */
    val surfaceCallback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
            stopCamera()
            startCamera()
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            stopCamera()
        }

        override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
            stopCamera()
            startCamera()
        }
    }

    /**
     * Does nothing while the captured image is shown. Otherwise it opens the selected camera,
     * applies the stored size and flash mode, sets up barcode scanning for the scan actions,
     * starts the preview and switches to auto focus when the camera offers it.
     */
    fun startCamera() {
        if (previewMode) {
            autoFocusCompleted = false
            takePhotoOnAutoFocus = false
            if (camera != null) {
                camera!!.release()
                camera = null
            }
            val holder = findViewById<SurfaceView>(R.id.surfacePreview).holder
            try {
                val zoomHelper = api9
                if (zoomHelper != null) {
                    // Opens the camera chosen in settings by its index and hands it to the helper
                    // as well.
                    val opened = Camera.open(cameraIndex)
                    zoomHelper.configuration = opened
                    camera = opened
                } else {
                    camera = Camera.open()
                }
                if (camera != null) {
                    camera!!.setPreviewDisplay(holder)
                    val params = RoomOpenHelper.setCameraParameters(
                        this@CameraActivity,
                        camera,
                        pictureWidth,
                        pictureHeight,
                        flashMode,
                        api9!!.version
                    )
                    if (action == "ru.drarilix.CameraActivity.SCAN_BARCODE" ||
                            action == "ru.drarilix.CameraActivity.SCAN_BARCODES") {
                        contextBarcodeDetector = ByteString.Companion.prepareBarcodeScan(this@CameraActivity, camera)
                    }
                    if (api9 != null) {
                        val previewCamera = camera!!
                        try {
                            // A failure to apply parameters is only logged, so the preview still
                            // starts with the camera's current settings.
                            previewCamera.parameters = params
                        } catch (e: Exception) {
                            Log.logError(e)
                        }
                        previewCamera.startPreview()
                    } else {
                        camera!!.startPreview()
                    }
                    val cameraParams = camera!!.parameters
                    var i = 0
                    // The first supported mode equal to auto is applied. Cameras without it keep
                    // their current focus mode, and onTakePhoto then shoots without waiting for
                    // focus.
                    val count = cameraParams.supportedFocusModes.size
                    while (i < count) {
                        if (cameraParams.supportedFocusModes[i].equals(Camera.Parameters.FOCUS_MODE_AUTO)) {
                            cameraParams.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                            camera!!.parameters = cameraParams
                            break
                        }
                        i++
                    }
                    ByteString.Companion.runBarcodeAutofocus(this@CameraActivity)
                }
            } catch (e: Exception) {
                Log.logError(e)
                Log.alertError(this@CameraActivity, getString(R.string.msgNoCamera))
                camera?.release()
                camera = null
            }
        }
    }

    /**
     * Returns to preview after a rejected shot; unlike onDeletePhoto, it also clears takingPhoto
     * directly.
     */
    private fun recoverTakePhotoError() {
        previewMode = true
        updateVisibility()
        camera!!.stopPreview()
        camera!!.startPreview()
        takingPhoto = false
    }
    /**
     * Returns at once when no camera is open, so every start can be preceded by a stop.
     */
    fun stopCamera() {
        val currentCamera = camera
        if (currentCamera == null) {
            return
        }
        val detector = contextBarcodeDetector
        // Barcode scanning is stopped and the preview callback removed before stopPreview and
        // release.
        if (detector != null) {
            CameraActivityK.stopBarcodeScan(detector)
            detector.mContext = null
            currentCamera.setPreviewCallback(null)
        }
        camera!!.stopPreview()
        camera!!.release()
        camera = null
    }

    /**
     * Switches between the live preview with its shutter and the captured image with its save and
     * delete controls. In image mode it decodes imageData downscaled towards the display size.
     */
    fun updateVisibility() {
        if (previewMode) {
            findViewById<View>(R.id.surfacePreview).visibility = View.VISIBLE
            findViewById<View>(R.id.layoutTakePhoto).visibility = View.VISIBLE
            findViewById<View>(R.id.layoutPhoto).visibility = View.GONE
            val button = findViewById<ImageButton>(R.id.buttonTakePhoto)
            button.visibility = View.VISIBLE
            button.requestFocus()
        } else {
            findViewById<View>(R.id.surfacePreview).visibility = View.GONE
            findViewById<View>(R.id.layoutTakePhoto).visibility = View.GONE
            findViewById<View>(R.id.layoutPhoto).visibility = View.VISIBLE
            val display = windowManager.defaultDisplay
            val data = imageData
            val maxWidth = display.width
            val maxHeight = display.height
            var bitmap: Bitmap? = null
            try {
                var options = BitmapFactory.Options()
                // This first decode reads only the dimensions and allocates no pixels.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(data, 0, data!!.size, options)
                var scale = 1
                var resizeWidth = options.outWidth
                var resizeHeight = options.outHeight
                // Halves while both halved sides still cover the display, doubling inSampleSize,
                // and stops once the scale passes 16, so the scale is at most 32. For 4000×3000 on
                // an 800×600 display: 2000×1500 (scale 2), then 1000×750 (scale 4); 500 is below
                // 800, so the scale stays 4.
                while (resizeWidth / 2 >= maxWidth && resizeHeight / 2 >= maxHeight) {
                    resizeWidth /= 2
                    resizeHeight /= 2
                    scale *= 2
                    if (scale > 16) {
                        break
                    }
                }
                options = BitmapFactory.Options()
                options.inSampleSize = scale
                bitmap = BitmapFactory.decodeByteArray(data, 0, data.size, options)
            } catch (e: Exception) {
                Log.trace("Error preparing image")
                bitmap = null
            }
            findViewById<ImageView>(R.id.imagePhoto).setImageBitmap(bitmap)
        }
    }
    /**
     * For the Pro edition it checks the agent's position and throws MessageException to block
     * saving. It then fills the three SparseArrays, keyed by EXIF tag numbers, for
     * ExifManager.writeAttributes.
     */
    @Throws(MessageException::class)
    fun createExifAttributes(descr: String,
                             orientation: Int,
                             exifInterface: SparseArray<Any>,
                             attrs: SparseArray<Any>,
                             gpsInfo: SparseArray<Any>) {
        var position: Location? = GPSService.locationLastUsed
        var photoText = false
        // Unlike onPhotoTaked, the version here comes from the installed package, and the check
        // applies at any time of day.
        if (Globals.getPackageVersionCode() < 30) {
            photoText = AgentSettings.isAgentMustBeNearClient(Globals.CurrentDatabase.Database)
        } else {
            photoText = AgentSettings.getRight(Globals.CurrentDatabase.Database,
                    "КонтролироватьСозданиеФотографий",
                    "") == "1"
        }
        val sharedPref = Globals.context.getSharedPreferences("Global", MODE_PRIVATE)
        if (clientId != null && photoText) {
            var edition: DrariLixEditionEnum
            try {
                val code = sharedPref.getInt("Edition", 0)
                Log.assertTrue("Invalid DrariLix edition", code >= 0 && code <= 2)
                edition = when (code) {
                    1 -> DrariLixEditionEnum.Pro
                    2 -> DrariLixEditionEnum.Normal
                    else -> DrariLixEditionEnum.Demo
                }
            } catch (e: Exception) {
                edition = DrariLixEditionEnum.Demo
            }

            // Only Pro enforces these checks. A fix must exist, have been used within the last two
            // hours (7,200,000 ms), not come from a mock provider, and lie within 500 m of a
            // client that has a location.
            if (edition == DrariLixEditionEnum.Pro) {
                if (position == null) {
                    throw MessageException(Globals.context, R.string.msgNoGpsSignal)
                }
                if (abs(Date().time - getTimeLastUsed()) > 2 * 3600_000L) {
                    throw MessageException(Globals.context, R.string.msgNoGpsSignal)
                }
                if (isMockProvider(position)) {
                    throw MessageException(Globals.context, R.string.msgMockGpsWarn)
                }
                val client = Client.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, clientId!!)
                val latitudeProperty = client.internalProps
                val longitudeProperty = client.internalProps
                if (latitudeProperty.latitude != 0.0 && longitudeProperty.longitude != 0.0) {
                    val distances = FloatArray(1)
                    Location.distanceBetween(
                        latitudeProperty.latitude,
                        longitudeProperty.longitude,
                        position.latitude,
                        position.longitude,
                        distances
                    )
                    if (distances[0] > 500) { // 500м - должны быть у клиента
                        throw MessageException(String.format(getString(R.string.msgClientTooFar), Math.round(distances[0])))
                    }
                }
            }
        }
        // A mock fix is never written into EXIF.
        if (isMockProvider(position)) {
            position = null
        }

        // Object type, object id and client id joined by spaces; type 12, id A1 and no client give
        // "12 A1 " with a trailing space.
        val value = String.format(
            "%d %s %s",
            objectType,
            objectId,
            clientId ?: ""
        )
        // EXIF tags: Make, ImageDescription, Orientation
        exifInterface.put(271, "mobi-c")
        exifInterface.put(270, value)
        exifInterface.put(274, orientation)
        // EXIF tags: MakerNote, UserComment
        attrs.put(37500, String.format("%81s", ""))
        attrs.put(37510, descr)
        // GPS tags are written only for a fix used within the last two hours.
        if (position != null && abs(Date().time - getTimeLastUsed()) < 2 * 3600_000L ){
            // GPS tags: LatitudeRef, LongitudeRef, Latitude, Longitude
            gpsInfo.put(1, if (position.latitude >= 0) "N" else "S")
            gpsInfo.put(3, if (position.longitude >= 0) "E" else "W")
            gpsInfo.put(2, CameraActivity.convertCoord(position.latitude))
            gpsInfo.put(4, CameraActivity.convertCoord(position.longitude))
            // Hours, minutes and seconds are written in UTC as rationals, each numerator over a
            // denominator of 1.
            val timestamp = IntArray(6)
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            calendar.timeInMillis = position.time
            val datestamp = String.format("%04d:%02d:%02d",
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1,
                calendar.get(Calendar.DAY_OF_MONTH)
            )
            timestamp[0] = calendar.get(Calendar.HOUR_OF_DAY)
            timestamp[1] = 1
            timestamp[2] = calendar.get(Calendar.MINUTE);
            timestamp[3] = 1
            timestamp[4] = calendar.get(Calendar.SECOND);
            timestamp[5] = 1
            // GPS tags: DateStamp, TimeStamp
            gpsInfo.put(29, datestamp)
            gpsInfo.put(7, timestamp)
        }
    }
    companion object {
        @JvmField
        var takingPhoto = false

        @JvmStatic
        fun convertCoord(coord: Double): IntArray {
            val result = IntArray(6)
            val value = abs(coord)
            val degree = value.toInt()
            result[0] = degree
            result[1] = 1
            val minute = ((value - degree) * 60).toInt()
            result[2] = minute
            result[3] = 1
            result[4] = ((value - degree - minute / 60.0) * 3600_000).toInt()
            result[5] = 1000
            return result
        }

        // Object types whose photos get the client name and time drawn onto them
        @JvmField
        val waterTypes = intArrayOf(12, 13, 14, 15, 16, 17, 18, 19, 35, 37, 38, 46, 49, 51)
    }
}
