package ru.drarilix.multiversion.activity

import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import ru.drarilix.catalog.huawei.R
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.PermissionsRationaleActivity

@RunWith(RobolectricTestRunner::class)
class TestActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>().also { Globals.context = it }

    @Test
    fun showsTheLayoutNamedByItsExtra() {
        val intent = Intent(app, TestActivity::class.java).putExtra("LayoutId", R.layout.password)
        val activity = Robolectric.buildActivity(TestActivity::class.java, intent).setup().get()
        assertNotNull(activity.findViewById(R.id.editTextPassword))
    }

    @Test
    fun permissionRationaleOpensForAKnownGroupAndClosesForAnUnknownOne() {
        fun open(group: String) = Robolectric.buildActivity(PermissionsRationaleActivity::class.java,
            Intent(app, PermissionsRationaleActivity::class.java).putExtra("android.intent.extra.PERMISSION_GROUP_NAME", group))
            .setup().get().also { shadowOf(Looper.getMainLooper()).idle() }
        assertFalse(open("android.permission-group.LOCATION").isFinishing)
        assertTrue(open("android.permission-group.SMS").isFinishing)
    }
}
