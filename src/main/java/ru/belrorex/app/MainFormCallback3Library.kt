package ru.belrorex.app

// Library code that the optimiser merged into MainFormCallback3: androidx.sqlite's no-backup
// open-helper factory (create), Compose's snapshot observer disposal (dispose), the Huawei location
// SDK's VDR file-version check (isSupportDownloadFile), androidx.core's InputConnectionCompat
// commit-content handler (onCommitContent) and OkHttp's protocol-list receiver (the no-argument
// constructor). The libraries do this work, on their internal members; kept aside, out of the build.
import android.content.ClipData
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.runtime.snapshots.SnapshotKt
import androidx.compose.ui.graphics.CanvasHolder
import androidx.core.view.ContentInfoCompat
import androidx.core.view.ViewCompat
import androidx.core.view.inputmethod.InputContentInfoCompat
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper
import androidx.viewpager2.widget.FakeDrag
import com.huawei.location.lite.common.log.LogLocation
import com.huawei.location.lite.common.util.filedownload.DownLoadFileBean
import com.huawei.location.lite.common.util.filedownload.IDownloadSupport
import com.huawei.location.vdr.file.yn
import okhttp3.Protocol

internal class MainFormCallback3Library(private val classId: Int, private val target: Any) :
    SupportSQLiteOpenHelper.Factory, IDownloadSupport {

    constructor() : this(7, Protocol.Companion.`NONE$2`)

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
}
