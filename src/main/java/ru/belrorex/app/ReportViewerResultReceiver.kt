package ru.belrorex.app




import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.Client
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.view.KeyEvent
import androidx.tracing.AppTrace as Trace
import ru.drarilix.multiversion.dbobjects.ClientSegment
import ru.drarilix.multiversion.dbobjects.QueryObject
import ru.drarilix.common.MessageException
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.PhotoOwner.PhotoInfo
import ru.drarilix.multiversion.PhotoOwner.PhotoState
import ru.drarilix.multiversion.WayPoint
import ru.drarilix.multiversion.WayPointWidget
import ru.drarilix.multiversion.dbwidgets.GoodWidget
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.drarilix.multiversion.photo.PhotosWidget
import ru.drarilix.multiversion.photo.PhotosWidget.ImageAdapter
import ru.pelsatro.app.MainForm
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.dbwidgets.ClientSegmentWidget
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.QueryWidget

/**
 * Receives picker results; id picks the branch. outer is the widget or form to update, except for
 * id 7 and the default branch, where the result replaces outer.
 */
class ReportViewerResultReceiver private constructor(handler: Handler?, id: Int, outer: Any?) :
    ResultReceiver(handler) {
    @JvmField val id: Int
    @JvmField var outer: Any? = null

    constructor(handler: Handler?, id: Int) : this(handler, id, null)
    /**
     * No handler is given here, so results arrive on the sending thread.
     */
    constructor(callback: KeyEvent.Callback, id: Int) : this(null, id, callback)

    override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
        when (id) {
            1 -> with(outer as WayPointWidget) {
                set(WayPoint.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, resultData.getString("ClientId")!!))
                var listener: OnSelectedListener? = SelectListener
                if (listener != null) listener.onSelected(this)
            }
            2 -> with(outer as GoodWidget) {
                val good = Good
                set(ru.drarilix.multiversion.dbobjects.Good.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, resultData.getString("GoodId")!!))
                val listener = SelectListener
                if (listener != null) listener.onSelected(this)
            }
            // The parent handling runs first. Without a current database nothing is added.
            3 ->  with(outer as CarouselPhotosWidget) {
                super.onReceiveResult(resultCode, resultData)
                if (Globals.CurrentDatabase == null) return
                try {
                    // A result without "Photo" returns before the list is refreshed or the
                    // listener is called.
                    val filename = resultData.getString("Photo") ?: return
                    val photoUri = Globals.CurrentDatabase.getPhotoDirUri(context)
                    val photo = PhotoInfo(filename, Trace.appendPath(photoUri, filename),
                                    PhotoState.New)
                    photos.add(photo)
                } catch (e: MessageException) {
                    // the photo is skipped, the list is still refreshed
                }
                updatePhotos()
                val listener: OnSelectedListener? = imageListChangedListener
                listener?.onSelected(this)
            }
            4 -> with (outer as PhotosWidget) {
                super.onReceiveResult(resultCode, resultData)
                if (Globals.CurrentDatabase == null) return
                try {
                    val filename = resultData.getString("Photo") ?: return
                    val photoUri = Globals.CurrentDatabase.getPhotoDirUri(context)
                    val photo = PhotoInfo(filename, Trace.appendPath(photoUri, filename),
                            PhotoState.New)
                    photos.add(photo)
                } catch (e: MessageException) {
                    // the photo is skipped, the list is still refreshed
                }
                setAdapter(ImageAdapter())
                val listener = imageListChangedListener
                if (listener != null) listener.onSelected(this)
            }
            5 -> with(Intent()) {
                this.setClass(Globals.context, DataExchangeActivity::class.java)
                action = "LoadHistPlan"
                // Here "ClientId" is read as a string array, not as a single id.
                putExtra("Clients", resultData.getStringArray("ClientId"))
                (outer as MainForm).startActivity(this)
            }
            6 -> with(outer as ClientSegmentWidget) {
                val selectedItem = resultData.getString("GroupId")
                // An empty GroupId means a special item was picked. A missing GroupId throws
                // NullPointerException.
                if (selectedItem!!.isNotEmpty()) {
                    set(ClientSegment.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, selectedItem))
                } else
                    set(resultData.getString("SpecialItem"))
                val selectListener = SelectListener
                if (selectListener != null) selectListener.onSelected(this)
            }
            7 -> {
                // Stores the picked client id in outer, replacing the previous value.
                outer = resultData.getString("ClientId")
            }
            8 -> with(outer as GoodGroupWidget) {
                val selectedItem = resultData.getString("GroupId")
                if (selectedItem!!.isNotEmpty()) {
                    set(GoodGroup.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!, selectedItem))
                }
                else
                    set(resultData.getString("SpecialItem"))
                val selectListener = SelectListener
                if (selectListener != null) selectListener.onSelected(this)
            }

            9 -> with(outer as QueryWidget) {
                set(QueryObject.load(Globals.CurrentDatabase, Globals.CurrentDatabase.Database!!,
                    queryObject.query, resultData.getString("ObjectId")))
                val selectListener = SelectListener
                selectListener?.onSelected(this)
            }
            else -> {
                // Only an OK result replaces outer with the "Selected" array; otherwise outer
                // keeps its value.
                if (resultCode == Activity.RESULT_OK)
                    outer = resultData.getStringArray("Selected")
            }
        }
    }

    init {
        this.id = id
        this.outer = outer
    }
}
