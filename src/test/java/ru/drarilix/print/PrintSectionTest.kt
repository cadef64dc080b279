package ru.drarilix.print

import android.app.Application
import android.graphics.Bitmap
import com.huawei.location.gnss.sdm.FormCanvas
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.drarilix.common.ExpressionEvaluator

/** The form's cell rules: sums in words by language, fixed precision, rows left out by condition. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PrintSectionTest {
    @Test
    fun cellsAreEvaluatedByTheirRules() {
        val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
        val form = DocumentPrinter(activity, GoodsDocument(emptyList())).formFromString("""<PrnForm>
          <DocHeader><Column Width="100"/><Column Width="30"/>
            <Row Height="5"><Cell Text="Doc.Total" LabelType="Expression" InWords="Sum"/><Cell Text="Doc.Total" LabelType="Expression" FixPrecision="2"/></Row>
            <Row Height="5" Condition="Doc.Total &gt; 10000"><Cell Text="big"/></Row>
          </DocHeader></PrnForm>""")
        val eval = ExpressionEvaluator(activity)
        eval.setVariable("Doc", "Total", 2021.5)
        val fb = FormCanvas(9)
        fb.canvas.setBitmap(Bitmap.createBitmap(600, 200, Bitmap.Config.RGB_565))
        val section = form.sectionDocHeader
        val used = section.Render(fb, eval, 0, Locale("ru"))
        val cells = section.rows[0].cells
        assertEquals("Две тысячи двадцать один рубль пятьдесят копеек", cells[0].Value)
        assertEquals("2,021.50", cells[1].Value) // in the locale of the settings (here the default, en)
        // the second row's condition is false: it takes no height
        assertEquals(section.rows[0].cells[0].drawHeight, used)
        eval.setVariable("Doc", "Total", 2000.05)
        section.Render(fb, eval, 0, Locale("en"))
        assertEquals("Two thousand dollars five cents", cells[0].Value)
        eval.close()
    }

    @Test
    fun aNullVariableIsPrintedEmpty() {
        val activity = Robolectric.buildActivity(PrintHostActivity::class.java).setup().get()
        val form = DocumentPrinter(activity, GoodsDocument(emptyList())).formFromString("""<PrnForm>
          <DocHeader><Column Width="100"/>
            <Row Height="5"><Cell Text="Doc.Comment" LabelType="Expression"/></Row>
          </DocHeader></PrnForm>""")
        val eval = ExpressionEvaluator(activity)
        // a document without a comment, as read from a NULL column
        eval.setVariable("Doc", "Comment", null as String?)
        val fb = FormCanvas(9)
        fb.canvas.setBitmap(Bitmap.createBitmap(600, 200, Bitmap.Config.RGB_565))
        val section = form.sectionDocHeader
        section.Render(fb, eval, 0, Locale("ru"))
        assertEquals("", section.rows[0].cells[0].Value)
        eval.close()
    }
}
