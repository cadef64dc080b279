package ru.drarilix.multiversion

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import ru.drarilix.AppTestRunner
import ru.drarilix.catalog.huawei.R

@RunWith(AppTestRunner::class)
class PermissionsRationaleActivityTest {
    private fun root(view: View): RootForTest? = view as? RootForTest
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    @Test
    fun theSystemsPermissionUsageRequestShowsTheGroupsRationale() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // The system asks the app, by action, why it uses a permission group
        val intent = Intent(Intent.ACTION_VIEW_PERMISSION_USAGE).setPackage(app.packageName)
            .putExtra(Intent.EXTRA_PERMISSION_GROUP_NAME, "android.permission-group.CAMERA")
        val handler = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        val activity = Robolectric.buildActivity(PermissionsRationaleActivity::class.java,
            intent.setClassName(app, handler.name)).setup().get()
        ShadowLooper.idleMainLooper()
        val texts = root(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(false)
            .flatMap { it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        assertEquals(setOf(app.getString(R.string.camera), app.getString(R.string.camera_rationale)), texts.toSet())
    }
}
