/*
 * Shows the photos of one photo owner in a horizontal carousel, lets the user take new ones
 * through a camera activity or mark existing ones deleted, and writes those changes to the Photos
 * table. The `photos` list is shared state. `set` replaces its Static and Old entries with what
 * `retrievePhotos` returns, and the camera's result receiver also works with it. `updatePhotos`
 * rebuilds the adapter from it, and `save` turns its New and Deleted entries into SQL and file
 * deletions. Both constructors run `initView` first, so `binding` and `heightOnInit` exist before
 * any other call; `set` should come before `save` or a click.
 */
package ru.drarilix.multiversion.photo

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import com.google.android.material.carousel.CarouselLayoutManager
import androidx.tracing.AppTrace
import com.huawei.hms.hatool.CarouselPhotosBinding
import kotlin.math.ownerId
import kotlin.math.getOwnerTable
import kotlin.math.retrievePhotos
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.app.PhotoTakenReceiver

class CarouselPhotosWidget : FrameLayout, DrariLixWidget {
    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(context)
    }

    /**
     * Owners whose id starts with "NC_" get the localized new-client string. Others get their
     * description with underscores and every non-word, non-space character removed, e.g. "Shop_#1
     * (A)" becomes "Shop1 A". With no owner, or a null description, the result is "".
     */
    private fun getDescr(): String {
        photoOwner?.let {
            return if (it.idPhotoOwner.startsWith("NC_"))
                resources.getString(R.string.newClient)
            else
                it.descrPhotoOwner?.replace("_|[^\\w\\s]".toRegex(), "") ?: ""
        } ?: return ""
    }

    /**
     * "NC_" owners use the Id of the NewClients table from the current database metadata; other
     * owners use their own directory. The result is "" when there is no owner or no directory.
     */
    private fun getDirectory(): String {
        photoOwner?.let {
            return if (it.idPhotoOwner.startsWith("NC_"))
                Globals.CurrentDatabase!!.metadata!!.Tables["NewClients"]!!.Id.toString()
            else it.directory ?: ""
        } ?: return ""
    }

    // Read and filled by the camera's result receiver (PhotoTakenReceiver) too
    val photos = mutableListOf<PhotoOwner.PhotoInfo>()

    lateinit var binding: CarouselPhotosBinding
    /**
     * The recycler's layout height as inflated; `updatePhotos` restores it after collapsing the
     * carousel to 0.
     */
    var heightOnInit = 0

    /**
     * Returns the owner object, not the photo list.
     */
    override fun get(): Any? {
        return photoOwner
    }

    /**
     * Collects paths in list order, skipping Deleted entries, so New photos that are not yet saved
     * are included.
     */
    fun getPhotos(): Array<String> {
        val list = ArrayList<String>()
        for (image in photos) {
            val path = image.path
            if (image.state != PhotoOwner.PhotoState.Deleted)
                list.add(path)
        }
        return list.toTypedArray()
    }

    fun initView(context: Context) {
        // Inflated without attaching to the root and then added explicitly, so the view becomes
        // this layout's only child.
        val view = LayoutInflater.from(context).inflate(R.layout.carousel_photos, this, false)
        addView(view)

        // A view missing from the layout fails construction immediately, with the resource name in
        // the message.
        val buttonTakePhoto = ViewBindings.findChildViewById<Button>(view, R.id.buttonTakePhoto)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.buttonTakePhoto)
            )
        val carouselRecyclerView = ViewBindings.findChildViewById<RecyclerView>(view, R.id.carousel_recycler_view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + view.resources.getResourceName(R.id.carousel_recycler_view)
            )
        this.binding = CarouselPhotosBinding(buttonTakePhoto, carouselRecyclerView)
        binding.carouselRecyclerView.layoutManager = CarouselLayoutManager()

        // Read before `updatePhotos` can set the height to 0.
        heightOnInit = binding.carouselRecyclerView.layoutParams.height

        // On failure the error is only logged and `uriPhotoRoot` stays uninitialized; `set` tries
        // again.
        try {
            uriPhotoRoot = Globals.CurrentDatabase!!.getPhotoDirUri(context)
        } catch (e: Exception) {
            Log.logError(e)
        }

        binding.buttonTakePhoto.setOnClickListener {
            // Clicks do nothing while the widget is disabled, and that includes clicks from
            // `onCarouselClick`.
            if (isEnabled) {
                val drariLixContext = DrariLixContext(
                    Globals.context,
                    Globals.CurrentDatabase!!,
                    Globals.CurrentDatabase!!.Database
                )
                val imageCapture = Intent()
                imageCapture.setClass(Globals.context, CameraActivity::class.java)
                imageCapture.putExtra("ObjectType", getOwnerTable(drariLixContext, photoOwner))
                imageCapture.putExtra("ObjectId", photoOwner.ownerId)

                // Rows in Photos are written by this widget's `save` for entries in New state.
                imageCapture.putExtra("SavePhotoToDatabase", false)
                imageCapture.putExtra(
                    "ResultReceiver",
                    onPhotoTaken
                )
                photoOwner!!.clientIdForLocationCheck?.let {
                    imageCapture.putExtra("ClientId", it)
                }

                // The description is cut to 10 characters. Example: dir "D", descr "Shop1 A",
                // ownerId 42, table T and agent 7 give "D/Shop1 A_<DATE_TIME>_42_T_7.jpg", with
                // <DATE_TIME> left as literal text.
                val descr = getDescr().take(10)
                val dir = getDirectory()
                val ownerId = photoOwner.ownerId
                val table = getOwnerTable(drariLixContext, photoOwner)
                imageCapture.putExtra(
                    "FilePathPattern",
                    "$dir/${descr}_<DATE_TIME>_${ownerId}_${table}_${Globals.CurrentDatabase!!.agentCode}.jpg"
                )

                context.startActivity(imageCapture)

            }
        }
    }

    /**
     * Does nothing without a current database or its Database. Only New and Deleted entries cause
     * writes.
     */
    fun save() {
        val ownerId = photoOwner.ownerId
        val globals = Globals.CurrentDatabase ?: return
        val db = globals.Database ?: return
        val table =
            getOwnerTable(DrariLixContext(Globals.context, globals, db), photoOwner).toString()
        for (image in photos) {
            val state = image.state
            val path = image.path
            when (state) {
                PhotoOwner.PhotoState.New -> {
                    //удаляем существующую запись, если есть, и создаём новую
                    db.execSQL(
                        "DELETE FROM Photos WHERE ObjectId=? AND ObjectType=? AND Path=?",
                        arrayOf(
                            ownerId,
                            table,
                            path
                        )
                    )
                    // The row is inserted with an empty ID and Sent 0. Switching the entry to Old
                    // afterwards stops a second `save` from inserting it again.
                    db.execSQL(
                        "INSERT INTO Photos(ID, ObjectId, ObjectType, Path, Sent) VALUES('',?,?,?,0)",
                        arrayOf(ownerId, table, path)
                    )
                    image.state = PhotoOwner.PhotoState.Old
                }

                PhotoOwner.PhotoState.Deleted -> {
                    //удаляем существующую запись и удаляем само фото
                    db.execSQL(
                        "DELETE FROM Photos WHERE ObjectId=? AND ObjectType=? AND Path=?",
                        arrayOf(
                            ownerId,
                            table,
                            path
                        )
                    )
                    // The file goes through the entry's document URI. The entry itself stays in
                    // `photos` with state Deleted.
                    AppTrace.getSingleDocumentFile(context, image.uri)?.delete()
                }

                else -> {
                    //ничего не делаем
                }
            }
        }
    }

    /**
     * The cast throws for null or for a value that is not a PhotoOwner. Static and Old entries are
     * removed, while New and Deleted ones are kept, so unsaved changes survive a reload.
     */
    override fun set(value: Any?) {
        photoOwner = value as PhotoOwner
        val temp = ArrayList<PhotoOwner.PhotoInfo>()
        for (image in photos) {
            image.state.let {
                if (it == PhotoOwner.PhotoState.Static)
                    temp.add(image)
                else if (it == PhotoOwner.PhotoState.Old) {
                    temp.add(image)
                }
            }

        }
        for (image in temp)
            photos.remove(image)

        // Without a database the pending entries stay, but the adapter is not rebuilt.
        if (Globals.CurrentDatabase == null)
            return

        // Retries the lookup that `initView` may have failed. A second failure leaves the list
        // without stored photos and leaves the adapter as it was.
        if (!::uriPhotoRoot.isInitialized) {
            try {
                uriPhotoRoot = Globals.CurrentDatabase!!.getPhotoDirUri(context)
            } catch (e: Exception) {
                Log.logError(e)
                return
            }
        }

        // Results are appended after the kept New and Deleted entries.
        photos.addAll(
            retrievePhotos(
                DrariLixContext(
                    Globals.context,
                    Globals.CurrentDatabase!!,
                    Globals.CurrentDatabase!!.Database
                ), photoOwner!!, uriPhotoRoot
            )
        )

        updatePhotos()
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // A disabled widget hides the take-photo button entirely, not just greys it out.
        binding.buttonTakePhoto.visibility = if (enabled) VISIBLE else GONE
    }

    override fun setError(e: String) {
    }

    override fun setHint(hint: String) {
    }

    var imageListChangedListener: OnSelectedListener? = null

    override fun setOnSelectedListener(listener: OnSelectedListener) {
        imageListChangedListener = listener
    }

    fun setOnBeforeSelectListener(listener: OnBeforeSelectListener) {
    }

    lateinit var uriPhotoRoot: Uri

    /**
     * Each call builds a new adapter over the same live list, with open and delete callbacks bound
     * to this widget.
     */
    fun updatePhotos() {
        val adapter = ImageAdapter(
            photos,
            ::openImage,
            ::deleteImage
        )
        binding.carouselRecyclerView.adapter = adapter

        // collapse the carousel when there is nothing to show
        binding.carouselRecyclerView.layoutParams.height =
            if (adapter.visiblePhotos.size == 0)
                // Uses the adapter's `visiblePhotos` count, not `photos.size`. A list holding only
                // Deleted entries may therefore still collapse the carousel.
                0
            else heightOnInit
    }

    /**
     * Opens the photo in an external viewer and grants it read access to the URI.
     */
    private fun openImage(uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "image/*")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }

    /**
     * Marks every entry with a matching URI as Deleted. The row and the file are removed only by
     * `save`.
     */
    private fun deleteImage(uri: Uri) {
        for (photo in photos) {
            if (photo.uri == uri)
                photo.state = PhotoOwner.PhotoState.Deleted
        }
        updatePhotos()
    }

    /**
     * Created during construction with a reference to this widget, and passed to the camera
     * activity as the "ResultReceiver" extra.
     */
    private val onPhotoTaken = PhotoTakenReceiver(this)

    /**
     * Stays null until `set` assigns it.
     */
    var photoOwner: PhotoOwner? = null

    /**
     * Lets callers trigger the take-photo click programmatically; the `isEnabled` check in the
     * listener still applies.
     */
    companion object {
        /** The take-photo button's click on widget. */
        @JvmStatic
        fun onCarouselClick(widget: CarouselPhotosWidget) = widget.binding.buttonTakePhoto.callOnClick()
    }
}
