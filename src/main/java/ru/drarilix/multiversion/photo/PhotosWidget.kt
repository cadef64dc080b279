/*
 * A horizontal Gallery that shows the photos of one photo owner: a camera tile at position 0, then
 * one preview per visible photo. set() reloads the shared photos list for a new owner. Taking a
 * photo appends a New entry, and the context menu can mark entries Deleted. Each change replaces
 * the ImageAdapter, because an adapter copies the visible URIs from photos when it is created.
 * photoOwner must be set before the camera is started, a photo result arrives or an image is
 * opened, since those paths dereference it with !!.
 */
package ru.drarilix.multiversion.photo

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Gallery
import android.widget.Toast
import kotlin.math.getOwnerTable
import kotlin.math.min
import kotlin.math.ownerId
import kotlin.math.retrievePhotos
import kotlin.math.retrieveUris
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.DrariLixWidget
import ru.drarilix.common.widgets.OnBeforeSelectListener
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.Globals.CurrentDatabase
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.PhotoOwner.PhotoInfo
import ru.drarilix.multiversion.PhotoOwner.PhotoState
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.belrorex.documents.orderitem.OrderItemActivity2

class PhotosWidget(activity: OrderItemActivity2) : Gallery(activity),
    DrariLixWidget {

    /**
     * Set through set(). Camera launch, photo results and image opening all force it non-null.
     */
    var photoOwner: PhotoOwner? = null
    /**
     * Holds every entry, including those marked Deleted. Each ImageAdapter builds its visible list
     * from it through retrieveUris.
     */
    val photos =  java.util.ArrayList<PhotoInfo>()

    /**
     * Handler() binds to the looper of the thread that builds the widget, so camera results run on
     * that thread. Passed to CameraActivity in startCamera.
     */
    private val onPhotoTaken: ResultReceiver? = object : ResultReceiver(Handler()) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            // Only result code 0 counts as success. Any other code leaves photos untouched.
            if (resultCode == 0) { /*Если успешно*/
                val drariLix = DrariLixContext(Globals.context, CurrentDatabase, CurrentDatabase.Database)

                // Keep only the parent folder and the file name of the taken photo
                val fileUri = Uri.parse(resultData.getString("FileName"))
                // Example: a path ending in /123/img.jpg gives "123/img.jpg". A URI with no last
                // segment starts from an empty name.
                var uri = fileUri.lastPathSegment
                if (uri == null) uri = ""
                val segments = fileUri.pathSegments
                val segmentCount = segments.size
                if (segmentCount > 1) uri = segments[segmentCount - 2] + "/" + uri

                // The new id is one above the highest id among this owner's entries. Ids 3 and 5
                // give 6; no entries gives the fallback 1, incremented to 2.
                var maxPhotoId = photos.filter {
                    it.ownerId == photoOwner!!.ownerId
                }.map { it.id }.maxOrNull() ?: 1
                maxPhotoId++
                photos.add(
                    PhotoInfo(
                        uri, fileUri, PhotoState.New, maxPhotoId, photoOwner!!.ownerId!!,
                        getOwnerTable(drariLix, photoOwner!!)
                    )
                )
                // A fresh adapter is needed so the new entry enters the visible snapshot.
                adapter =
                    ImageAdapter()
                imageListChangedListener?.onSelected(this@PhotosWidget)
            }
        }
    }

    /**
     * Position 0 is the camera tile. Any other position is looked up through getItem, which maps
     * it to visiblePhotos[position - 1], and the item is cast to Uri.
     */
    private val onImageClick = AdapterView.OnItemClickListener { adapterView, _, position, _ ->
        if (position == 0) { /*Если нажали на камеру*/
            startCamera()
        } else {
            openImage((adapterView.getAdapter() as ImageAdapter).getItem(position) as Uri)
        }
    }

    /**
     * Stays null in edit mode, without a database, or when the lookup throws. Then set() loads no
     * stored photos, and openImage reports an error through its catch.
     */
    private var uriPhotoRoot: Uri? = null

    init {
        // photos is still empty here, so the adapter has only the camera tile (count 1).
        val imageAdapter = ImageAdapter()
        adapter = imageAdapter

        // A negative spacing equal to the tile's left padding makes neighbouring tiles overlap by
        // that padding.
        if (imageAdapter.count > 0) {
            val firstView = imageAdapter.getView(0, null, null)
            if (firstView != null)
                setSpacing(-firstView.paddingLeft)
        }
        // In layout preview, no database access happens and no listeners are attached.
        if (!isInEditMode) {
            val db = CurrentDatabase
            if (db != null) {
                // A failed root lookup is only logged. The click and menu listeners are still
                // attached below.
                try {
                    this.uriPhotoRoot = db.getPhotoDirUri(getContext())
                } catch (ex: java.lang.Exception) {
                    Log.logError(ex)
                }

                onItemClickListener = onImageClick
                // The long press only moves the selection to the pressed item. Returning false
                // lets Gallery go on to show the context menu, which works on the selected item.
                onItemLongClickListener =
                    AdapterView.OnItemLongClickListener { adapterView: AdapterView<*>, _: View?, position: Int, _: Long ->
                        adapterView.setSelection(
                            position
                        )
                        false
                    }
                setOnCreateContextMenuListener { menu, view, _ ->
                    val intent = Intent()
                    // For the camera tile getItem returns null, so no menu items are added there.
                    val selectedUri = (view as Gallery).selectedItem
                    if (selectedUri != null) {
                        val viewItem = menu.add(R.string.view)
                        // Both menu items share this Intent, which carries the selected URI as
                        // text under "FileName".
                        intent.putExtra("FileName", selectedUri.toString())
                        viewItem.intent = intent
                        viewItem.setOnMenuItemClickListener {
                            val intent1 = it.intent ?: return@setOnMenuItemClickListener false
                            openImage(Uri.parse(intent1.getStringExtra("FileName")))
                            true
                        }
                        // Delete is offered only while the widget is enabled, and the click
                        // handler checks again at click time.
                        if (view.isEnabled) {
                            val deleteItem = menu.add(R.string.delete)
                            deleteItem.intent = intent
                            deleteItem.setOnMenuItemClickListener {
                                if (!isEnabled) {
                                    Log.alertError(getContext(), R.string.msgDeleteProhibited)
                                    return@setOnMenuItemClickListener true
                                }
                                val intent1 = it.intent ?: return@setOnMenuItemClickListener false
                                val fileName = intent1.getStringExtra("FileName")
                                // Every entry whose path equals the selected URI text is marked. A
                                // Static match shows a toast and ends the handler, leaving earlier
                                // matches already marked and the adapter unchanged.
                                for (photoInfo in photos) {
                                    if (photoInfo.path == fileName) {
                                        if (photoInfo.state == PhotoState.Static) {
                                            Toast.makeText(
                                                getContext(),
                                                R.string.msgCantDeleteThisPhoto,
                                                Toast.LENGTH_LONG
                                            ).show()
                                            return@setOnMenuItemClickListener true
                                        }
                                        // Entries are marked rather than removed, so getPhotos
                                        // skips them and set() keeps them across reloads.
                                        photoInfo.state = PhotoState.Deleted
                                    }
                                }
                                adapter = ImageAdapter()
                                if (imageListChangedListener != null)
                                    imageListChangedListener!!.onSelected(this)
                                true
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts CameraActivity with the owner's table, its id, an optional client id and a file-name
     * pattern. The photo comes back through onPhotoTaken instead of being saved to the database.
     */
    private fun startCamera() {
        val drariLix = DrariLixContext(Globals.context, CurrentDatabase, CurrentDatabase.Database)
        val intent = Intent()
        intent.setClass(Globals.context, CameraActivity::class.java)
        intent.putExtra("ObjectType", getOwnerTable(drariLix, photoOwner!!))
        intent.putExtra("ObjectId", photoOwner!!.ownerId)
        intent.putExtra("SavePhotoToDatabase", false)
        intent.putExtra("ResultReceiver", onPhotoTaken)
        val clientIdForLocationCheck = photoOwner!!.clientIdForLocationCheck
        if (clientIdForLocationCheck != null)
            intent.putExtra("ClientId", clientIdForLocationCheck)

        // The description is cut to at most 10 characters: "Central market" becomes "Central ma".
        // The pattern is then dir/Central ma_<DATE_TIME>_ownerId_table_agentCode.jpg, with
        // <DATE_TIME> passed as literal text.
        val shortenedDescription = getDescr().substring(0, min(10, getDescr().length))
        intent.putExtra(
            "FilePathPattern",
            "${getDirectory()}/${shortenedDescription}_<DATE_TIME>_${photoOwner!!.ownerId}_${getOwnerTable(drariLix, photoOwner!!)}_${CurrentDatabase.agentCode}.jpg"
        )
        context.startActivity(intent)
    }

    /**
     * Without an owner this returns an empty string. Owners whose id starts with "NC_" get the
     * localized new-client label. Otherwise underscores and characters that are neither word
     * characters nor whitespace are stripped, so "A_B-C." becomes "ABC" and adds no underscore to
     * the underscore-separated pattern.
     */
    private fun getDescr(): String {
        if (photoOwner == null) return ""
        return if (photoOwner!!.idPhotoOwner.startsWith("NC_"))
            this.resources.getString(R.string.newClient)
        else
            photoOwner!!.descrPhotoOwner.replace("_|[^\\w\\s]".toRegex(), "")
    }
    /**
     * "NC_" owners use the numeric Id of the NewClients table metadata as their directory. Other
     * owners use their own directory, and no owner gives an empty string.
     */
    private fun getDirectory(): String {
        if (photoOwner == null) return ""
        return if (photoOwner!!.idPhotoOwner.startsWith("NC_"))
            (CurrentDatabase.metadata!!.Tables["NewClients"]!!.Id).toString()
        else photoOwner!!.directory
    }

    override fun get(): PhotoOwner? {
        return photoOwner
    }

    /**
     * The value must be a PhotoOwner or null; other types fail the cast. Static and Old entries
     * are dropped, while New and Deleted ones are kept, so unsaved additions and pending deletions
     * survive a reload.
     */
    override fun set(value: Any?) {
        photoOwner = value as PhotoOwner?

        val toDel = java.util.ArrayList<PhotoInfo>()
        for (photoInfo in photos) {
            if (photoInfo.state == PhotoState.Static)
                toDel.add(photoInfo)
            else if (photoInfo.state == PhotoState.Old)
                toDel.add(photoInfo)
        }
        for (photoInfo in toDel)
            photos.remove(photoInfo)
        // Without a database the method returns before rebuilding the adapter, so the display
        // keeps its previous snapshot.
        if (CurrentDatabase == null) return
        val drariLix = DrariLixContext(Globals.context, CurrentDatabase, CurrentDatabase.Database)
        val photoRoot = uriPhotoRoot
        if (photoRoot != null)
            // Needs a non-null owner whenever a photo root is known.
            photos.addAll(retrievePhotos(drariLix, photoOwner!!, photoRoot))
        adapter = ImageAdapter()
    }

    /**
     * Returns the paths of every entry not marked Deleted, in list order. New entries contribute
     * the short folder/name path built in onPhotoTaken.
     */
    fun getPhotos(): Array<String> {
        val result: MutableList<String> = java.util.ArrayList()
        for (i in photos.indices) {
            if (photos[i].state === PhotoState.Deleted)
                continue
            result.add(photos[i].path)
        }
        return result.toTypedArray()
    }

    /**
     * Called after a photo is added or deleted, once the adapter has been replaced.
     */
    var imageListChangedListener: OnSelectedListener? = null

    override fun setOnSelectedListener(listener: OnSelectedListener?) {
        imageListChangedListener = listener
    }

    fun setOnBeforeSelectListener(onBeforeSelectListener: OnBeforeSelectListener?) {
        throw UnsupportedOperationException()
    }

    override fun setError(value: String?) {}

    override fun setHint(value: String?) {}

    /**
     * Looks up imageUri in the current adapter's snapshot. It returns silently if the URI is
     * absent; otherwise it passes the whole snapshot as strings, plus the found index, to
     * PhotoActivity.
     */
    private fun openImage(imageUri: Uri) {
        var index = -1
        val uris = (adapter as ImageAdapter).visiblePhotos!!
        val uriStrings = java.util.ArrayList<String?>()
        for (uri in uris)
            uriStrings.add(uri.toString())
        for (i in uris.indices) {
            if (uris[i] == imageUri) {
                index = i
                break
            }
        }

        if (index < 0) return
        try {
            val intent = Intent()
            intent.setClass(
                Globals.context,
                PhotoActivity::class.java
            )
            intent.putExtra("ImageDescr", photoOwner!!.descrPhotoOwner)
            intent.putExtra("ImageRoot", uriPhotoRoot!!.toString())
            intent.putExtra("ImagePaths", uriStrings.toTypedArray())
            intent.putExtra("ImageIndex", index)
            this.context.startActivity(intent)
        } catch (ex: Exception) {
            Log.alertError(context, ex)
        }
    }

    /**
     * Copies the visible URIs once, at construction. Position 0 is the camera tile and position n
     * is visiblePhotos[n - 1], so getCount is size + 1.
     */
    inner class ImageAdapter : BaseAdapter() {
        var visiblePhotos =
            retrieveUris(photos).toTypedArray()

        override fun getCount(): Int {
            return if (visiblePhotos == null) 1 else visiblePhotos!!.size + 1
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItem(position: Int): Any? {
            if (visiblePhotos == null) return null
            // With three photos, positions 1 to 3 return URIs, while 0 and anything above 3 return
            // null.
            if (position > visiblePhotos!!.size) return null
            return if (position <= 0) null else visiblePhotos!![position - 1]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            if (visiblePhotos == null) return null
            if (position > visiblePhotos!!.size) return null
            if (position < 0) return null
            // A recycled view is reused as is. Otherwise the layout is inflated and the
            // AsyncImageView found in it is returned.
            val result = if (convertView == null)
                LayoutInflater.from(context).inflate(
                    R.layout.item_photo_preview, parent, false
                ).findViewById<AsyncImageView>(R.id.item_photo_pre_image)
            else convertView as AsyncImageView
            if (position == 0)
                result.setImageResource(android.R.drawable.ic_menu_camera)
            else {
                // The URI is stored both as the image path and as the view tag.
                result.imagePath = visiblePhotos!![position - 1]
                result.tag = visiblePhotos!![position - 1]
            }
            return result
        }

        /**
         * Rebuilds the snapshot from the current photos list.
         */
        override fun notifyDataSetChanged() {
            super.notifyDataSetChanged()
            visiblePhotos = retrieveUris(photos).toTypedArray()
        }
    }
}
