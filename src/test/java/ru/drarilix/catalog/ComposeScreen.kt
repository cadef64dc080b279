package ru.drarilix.catalog

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.unit.IntSize
import java.time.Duration
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Test helper: reads and clicks the Compose screen of an activity through its semantics (no ui-test library here). */
class ComposeScreen(private val activity: Activity) {
    private fun root(v: View): ViewRootForTest? =
        v as? ViewRootForTest ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun nodes(): List<SemanticsNode> {
        val all = ArrayList<SemanticsNode>()
        fun walk(n: SemanticsNode) { all.add(n); n.children.forEach { walk(it) } }
        // the activity's window, then the dialogs that are open (each has its own window)
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        // measured and laid out first, as Compose's test rule does: the sandbox does not draw, and a change that does not
        // resize the window (a group's goods turned from grid to list) is laid out only when drawing
        windows.forEach { w -> root(w)?.also { it.measureAndLayoutForTest() }?.semanticsOwner?.unmergedRootSemanticsNode?.let { walk(it) } }
        return all
    }

    private fun text(n: SemanticsNode) = (n.config.getOrNull(SemanticsProperties.Text)?.joinToString("") ?: "") +
        (n.config.getOrNull(SemanticsProperties.EditableText)?.text ?: "") +
        (n.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString("") ?: "")

    fun idle(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun texts(): List<String> { idle(); return nodes().map { text(it) }.filter { it.isNotEmpty() } }

    /** Waits (up to 20 s, running the main looper) until a node shows [text]. */
    fun waitFor(text: String) {
        val end = System.currentTimeMillis() + 20_000
        while (texts().none { it.contains(text) } && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue("'$text' not on screen: " + texts(), texts().any { it.contains(text) })
    }

    /** Clicks the nearest clickable node that shows [text] (the [nth] of them), else one that holds it (itself or an ancestor). */
    fun click(text: String, nth: Int = 0) {
        idle()
        val all = nodes()
        var n: SemanticsNode? = all.filter { text(it) == text }.getOrNull(nth) ?: all.first { text(it).contains(text) }
        while (n != null && n.config.getOrNull(SemanticsActions.OnClick) == null) n = n.parent
        requireNotNull(n) { "nothing clickable holds '$text': " + texts() }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    /** Types into the text field whose label holds [label] (the first one: a row with the same word is passed over). */
    fun type(label: String, value: String) {
        idle()
        val n = nodes().filter { text(it).contains(label) }.firstNotNullOf { node ->
            generateSequence(node) { it.parent }.firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null } }
        n.config[SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString(value))
        idle()
    }

    /** Whether the page (a selectable node) that shows [text] is the selected one. */
    fun isSelected(text: String): Boolean = nodes().filter { text(it) == text }.any { node ->
        var n: SemanticsNode? = node
        while (n != null && n.config.getOrNull(SemanticsProperties.Selected) == null) n = n.parent
        n?.config?.getOrNull(SemanticsProperties.Selected) == true
    }

    /** The size in px of the frame (its parent) of the picture described as [description]. */
    fun pictureFrame(description: String): IntSize = nodes()
        .first { it.config.getOrNull(SemanticsProperties.ContentDescription)?.contains(description) == true }.parent!!.size

    /** Whether a progress indicator is shown. */
    fun showsProgress(): Boolean { idle(); return nodes().any { it.config.getOrNull(SemanticsProperties.ProgressBarRangeInfo) != null } }

    /** The keyboard's action (search, done) in the text field that shows [text]. */
    fun imeAction(text: String) {
        idle()
        var n: SemanticsNode? = nodes().first { text(it).contains(text) }
        while (n != null && n.config.getOrNull(SemanticsActions.OnImeAction) == null) n = n.parent
        n!!.config[SemanticsActions.OnImeAction].action!!.invoke()
        idle()
    }

    /** The bounds in px (in the root) of each node that shows just [text], in the order drawn. */
    fun bounds(text: String): List<Rect> { idle(); return nodes().filter { text(it) == text }.map { it.boundsInRoot } }
}
