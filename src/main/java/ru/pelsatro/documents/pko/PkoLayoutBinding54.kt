/*
 * Holds references to the root view and to the text fields, database-bound widgets and send
 * buttons of one document form, so other code can reach them through named properties. Every
 * property is lateinit and has no initializer here, so each one must be assigned before it is
 * read.
 */
package ru.pelsatro.documents.pko

import android.view.View
import android.widget.TextView

import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.dbwidgets.CategoriesWidget
import ru.drarilix.multiversion.dbwidgets.CheckBoxWidget
import ru.drarilix.multiversion.dbwidgets.RequisitesWidget
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.pelsatro.dbwidgets.ClientWidget
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.FirmWidget
import ru.pelsatro.dbwidgets.docreason.DocReasonWidget

class PkoLayoutBinding54 {
    /**
     * Reading any of these properties before it has been assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var root: View

    lateinit var textDocNum: TextView
    lateinit var widgetDocDate: DateWidget
    lateinit var textAboutClient: TextView
    lateinit var widgetClient: ClientWidget
    lateinit var widgetPassable: CheckBoxWidget
    lateinit var widgetFirm: FirmWidget
    lateinit var widgetContract: ContractWidget
    lateinit var widgetCategories: CategoriesWidget
    lateinit var widgetReq: RequisitesWidget
    lateinit var widgetDocReason: DocReasonWidget
    lateinit var widgetPhotos: CarouselPhotosWidget
    lateinit var widgetComment: OutlinedTextWidget
    lateinit var widgetSum: OutlinedTextWidget
    lateinit var buttonSend: View
    lateinit var buttonBackgroundSend: View
    lateinit var buttonStopBackgroundSend: View
}
