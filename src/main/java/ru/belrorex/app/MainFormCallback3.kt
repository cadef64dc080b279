package ru.belrorex.app

import android.app.Dialog
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotKt
import androidx.compose.ui.graphics.CanvasHolder
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import androidx.viewpager2.widget.FakeDrag
import androidx.appcompat.app.AlertDialog
import com.google.android.material.navigation.NavigationBarView
import com.huawei.location.lite.common.log.LogLocation
import com.huawei.location.lite.common.util.filedownload.DownLoadFileBean
import com.huawei.location.lite.common.util.filedownload.IDownloadSupport
import com.huawei.location.vdr.file.yn
import java.io.IOException
import java.util.ArrayList
import okhttp3.Protocol
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.common.MessageException
import ru.drarilix.common.PaymentType
import ru.drarilix.common.PaymentTypeCard
import ru.drarilix.common.RunnableParametrized
import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.communication.Communication
import ru.drarilix.multiversion.ExceptionListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.communication.DataExchange
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.database.SelectDirectoryActivity
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.documents.BuyerCheckRecipientDialog
import ru.drarilix.multiversion.photo.AsyncImageView
import ru.drarilix.multiversion.preferences.ExternalBarcodeScannerSettingsActivity
import ru.drarilix.multiversion.preferences.ExternalBarcodeScannerSettingsCallback
import ru.drarilix.print.FRSettingsCallback
import ru.drarilix.print.io.BluetoothInterfaceSettings
import ru.drarilix.print.io.BluetoothSettingsCallback
import ru.pelsatro.activity.info.InfoSettingsActivity
import ru.pelsatro.activity.info.InfoSettingsPresenter
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.communication.FullLoadThread
import ru.pelsatro.communication.LoadPhotoThread
import ru.pelsatro.communication.SendDocThread
import ru.pelsatro.communication.UpdateLoadThread
import ru.pelsatro.dbwidgets.ClientsActivity
import ru.pelsatro.dbwidgets.GoodGroupWidget
import ru.pelsatro.dbwidgets.SomethingChanged
import ru.pelsatro.documents.BuyActivity
import ru.pelsatro.documents.DocumentActivityHelper
import ru.pelsatro.documents.GoodsActivity
import ru.pelsatro.documents.OrderFilterDialog
import ru.pelsatro.documents.OrderItemActivity
import ru.pelsatro.documents.saleorder.GoodsFilter
import ru.pelsatro.documents.saleorder.SaleOrderAnketa
import ru.pelsatro.documents.saleorder.SaleOrderOther
import ru.belrorex.communication.SendPhotoThread

/** Shared callback; [classId] selects which listener body runs for [target]. */
class MainFormCallback3(private val classId: Int, private val target: Any) :
    ActivityResultCallback<Any?>, SupportSQLiteOpenHelper.Factory, IDownloadSupport,
    Communication.MessageReceiver, OnSelectedListener, RunnableParametrized<Any?>, ExceptionListener,
    OrderFilterDialog.OnFilterChangedListener, SomethingChanged, NavigationBarView.OnItemSelectedListener {

    constructor() : this(7, Protocol.Companion.`NONE$2`)

    override fun accept(throwable: Throwable) {
        when (classId) {
            16 -> {
                val dt = target as FullLoadThread
                val isTimeout = throwable is MessageException
                val act: IDataExchangeActivity = dt.activity
                if (isTimeout) {
                    act.AlertError(throwable.message)
                } else if (throwable is IOException) {
                    act.AlertError(Globals.context.getString(R.string.deError), throwable.message)
                } else {
                    Log.logError(throwable)
                    act.AlertError(throwable.toString())
                }
                dt.finalTask()
            }
            17 -> {
                val dt = target as SendDocThread
                val isTimeout = throwable is MessageException
                val act: IDataExchangeActivity = dt.Activity
                if (isTimeout) {
                    dt.errorFound = true
                    act.AlertError(throwable.message)
                } else if (throwable is IOException) {
                    dt.errorFound = true
                    act.AlertError(Globals.context.getString(R.string.msgDeError), throwable.message)
                } else {
                    dt.errorFound = true
                    act.AlertError(throwable.message)
                }
                dt.finalTask()
            }
            18, 19 -> {
                val dt = target as LoadPhotoThread
                val isTimeout = throwable is MessageException
                val act = dt.Activity as DataExchangeActivity
                if (isTimeout) {
                    act.AlertError(throwable.message)
                } else if (throwable is IOException) {
                    act.AlertError(Globals.context.getString(R.string.deError), throwable.message)
                } else {
                    Log.logError(throwable)
                    act.AlertError(throwable.toString())
                }
                dt.DE!!.disconnect()
                act.AlertMessage(Globals.context.getString(R.string.msgSendComplete))
            }
            20 -> {
                val dt = target as UpdateLoadThread
                val isTimeout = throwable is MessageException
                val act: IDataExchangeActivity = dt.activity
                if (isTimeout) {
                    act.AlertError(throwable.message)
                } else if (throwable is IOException) {
                    act.AlertError(Globals.context.getString(R.string.deError), throwable.message)
                } else {
                    Log.logError(throwable)
                    act.AlertError(throwable.toString())
                }
                dt.finalTask()
            }
            else -> {
                val dt = target as SendPhotoThread
                val isTimeout = throwable is MessageException
                val act: DataExchangeActivity = dt.Activity
                if (isTimeout) {
                    act.AlertError(throwable.message)
                } else if (throwable is IOException) {
                    act.AlertError(Globals.context.getString(R.string.deError), throwable.message)
                } else {
                    Log.logError(throwable)
                    act.AlertError(throwable.toString())
                }
                dt.DE?.disconnect()
                act.AlertMessage(Globals.context.getString(R.string.msgSendComplete))
            }
        }
    }

    override fun create(configuration: SupportSQLiteOpenHelper.Configuration): SupportSQLiteOpenHelper {
        val context = target as Context
        val callback = configuration.callback
        val name = configuration.name
        require(!(name == null || name.isEmpty())) { "Must set a non-null database name to a configuration that uses the no backup directory." }
        return FrameworkSQLiteOpenHelper(context, name, callback, true, true)
    }

    fun dispose() {
        val function = target as Function2<Set<Any>, Snapshot, Unit>
        synchronized(SnapshotKt.lock) {
            SnapshotKt.applyObservers = SnapshotKt.applyObservers.minus(function)
        }
    }

    fun finish() {
        if (classId == 15) {
            val presenter = target as InfoSettingsPresenter
            val act = presenter.activity as InfoSettingsActivity
            val dialog: Dialog? = act.dialog
            if (dialog != null && dialog.isShowing) dialog.hide()
            act.webView.visibility = View.VISIBLE
        } else {
            val presenter = target as InfoSettingsPresenter
            val act = presenter.activity as ru.belrorex.activity.info.InfoSettingsActivity
            val dialog: Dialog? = act.dialog
            if (dialog != null && dialog.isShowing) dialog.hide()
            act.webView.visibility = View.VISIBLE
        }
    }

    override fun isSupportDownloadFile(bean: DownLoadFileBean): Boolean {
        val manager = target as yn
        val fileAccessInfo = bean.getFileAccessInfo()
        val versionFromServer = fileAccessInfo.getVersion()
        if (yn.Vw()) {
            val currentVersion = manager.Vw
            LogLocation.i("VdrFileManager", "versionNumFromServer is: $versionFromServer, versionNumSp is: $currentVersion")
            if (versionFromServer.compareTo(currentVersion) <= 0) return false
        }
        return true
    }

    override fun onActivityResult(result: Any?) {
        when (classId) {
            1 -> {
                val state = target as State<*>
                (state.value as Function1<Any?, Unit>).invoke(result)
            }
            13 -> {
                val isGranted = result as Boolean
                val act = target as ExternalBarcodeScannerSettingsActivity
                if (!isGranted) {
                    val alert = AlertDialog.Builder(act)
                    alert.setMessage(R.string.bluetoothRequiredForPrinting)
                    alert.setCancelable(false)
                    alert.setPositiveButton(R.string.settings, ExternalBarcodeScannerSettingsCallback(act, 0))
                    alert.setNegativeButton(R.string.cancel, FRSettingsCallback(4))
                    alert.show()
                }
            }
            else -> {
                val isGranted = result as Boolean
                val act = target as BluetoothInterfaceSettings
                if (isGranted) {
                    act.findDevices()
                    act.render()
                } else {
                    val alert = AlertDialog.Builder(act)
                    alert.setMessage(R.string.bluetoothRequiredForPrinting)
                    alert.setCancelable(false)
                    alert.setPositiveButton(R.string.settings, BluetoothSettingsCallback(act, 0))
                    alert.setNegativeButton(R.string.cancel, BluetoothSettingsCallback(act, 1))
                    alert.show()
                }
            }
        }
    }

    fun onCommitContent(drag: FakeDrag, flags: Int, opts: Bundle?): Boolean {
        var extras = opts
        val sdkInt = Build.VERSION.SDK_INT
        // Flag 1 asks for a read permission grant on the content URI
        if (sdkInt >= 25 && (flags and 1) != 0) {
            try {
                (drag.mScrollEventAdapter as InputContentInfoCompat.InputContentInfoCompatImpl)
                    .requestPermission()
            } catch (e: Exception) {
                android.util.Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", e)
                return false
            }
            val inputContentInfo = (drag.mScrollEventAdapter as InputContentInfoCompat.InputContentInfoCompatImpl)
                .inputContentInfo as Parcelable?
            extras = if (extras == null) Bundle() else Bundle(extras)
            extras.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", inputContentInfo)
        }
        val impl = drag.mScrollEventAdapter as InputContentInfoCompat.InputContentInfoCompatImpl
        val clipData = ClipData(impl.description, ClipData.Item(impl.contentUri))
        val editorInfo: ContentInfoCompat.BuilderCompat
        if (sdkInt >= 31) {
            editorInfo = CanvasHolder(clipData, 2)
        } else {
            val compatImpl = ContentInfoCompat.CompatImpl(1)
            editorInfo = compatImpl
            compatImpl.mClip = clipData
            compatImpl.mSource = 2
        }
        editorInfo.setLinkUri(impl.linkUri)
        editorInfo.setExtras(extras)
        val composing = editorInfo.build()
        return ViewCompat.performReceiveContent(target as View, composing) == null
    }

    override fun onFilterChanged(filter: GoodsFilter) {
        val activity = (target as BuyActivity.FilterDialogLauncher).activity
        activity.filter = filter
        activity.updateGoods()
        activity.updateTitle()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val form = target as MainForm
        if (item.itemId == R.id.dayReport) {
            val newIntent = Intent(Intent.ACTION_VIEW)
            newIntent.setClass(form, ru.pelsatro.app.SummaryActivity::class.java)
            form.startActivity(newIntent)
        }
        return true
    }

    override fun onSelected(view: View?) {
        when (classId) {
            10 -> {
                val act = target as SelectDirectoryActivity
                try {
                    val folder = Uri.parse((act.binding.tags as OutlinedTextWidget).get())
                    if (folder != null) {
                        act.state
                        act.setState(SelectDirectoryActivity.State(folder))
                    }
                } catch (ignored: Throwable) {}
            }
            11 -> {
                val dialog = target as BuyerCheckRecipientDialog
                dialog.paymentType = dialog.binding.widgetPaymentType.get() as PaymentType
                val binding = dialog.binding
                binding.rowPaymentCard.visibility =
                    if (dialog.binding.widgetPaymentType.get() is PaymentTypeCard)
                        View.VISIBLE else View.GONE
            }
            21 -> {
                val act = target as ClientsActivity
                act.updateList()
            }
            24 -> {
                val act = target as GoodsActivity
                val group = (act.findViewById<View?>(R.id.widgetFilter) as GoodGroupWidget).get()
                act.dbParams.saveGoodGroupFilter("GoodsActivity",
                    group ?: FilterGoodGroup(null, null))
                act.updateList()
            }
            25 -> {
                val act = target as OrderItemActivity
                act.bindingLayout.widgetPhotos.save()
            }
            else -> {
                val activity = target as SaleOrderOther
                val saleOrderActivity = activity.saleOrderActivity
                val currentState = activity.saleOrderActivity.mState!!
                val state = saleOrderActivity.controller.setModified(currentState, true)
                activity.saleOrderActivity.setState(state)
            }
        }
    }

    override fun onSomethingChanged() {
        val form = target as SaleOrderAnketa
        val activity = form.activity
        val controller = activity.controller
        val mState = activity.mState!!
        activity.setState(controller.setModified(mState, true))
        form.activity.helper.anketaModified = true
    }

    override fun run(value: Any?) {
        if (classId == 12) {
            val bmp = value as Bitmap?
            (target as AsyncImageView).let { if (bmp != null) it.setImageBitmap(bmp) else it.setImageResource(
                R.drawable.nophoto) }
        } else {
            val ex = value as MessageException?
            val helper = target as DocumentActivityHelper<*, *, *>
            ex?.let {
                helper.docPrinter?.interrupt()
                Log.trace(it)
                Log.logError(it)
                Log.alertError(helper.activity, it)
            }
        }
    }

    override fun showMessage(text: String?) {
        if (classId == 8) {
            val exchange = target as DataExchange
            exchange.Activity?.AppendText("\n$text")
        } else {
            (target as ArrayList<String?>).add(text)
        }
    }
}
