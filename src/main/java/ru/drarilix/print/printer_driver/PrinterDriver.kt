package ru.drarilix.print.printer_driver

import com.huawei.location.gnss.sdm.FormCanvas
import ru.drarilix.common.CommonMaterialActivity
import ru.drarilix.common.MessageException
import ru.drarilix.print.PrintAppPreferences
import ru.drarilix.print.io.PrinterInterface

/**
 * Page printer: draws each page on the canvas it hands out (in 96 dpi drawing units) and sends the
 * page to the printer interface in Print. Drivers are stored by class name and built again through
 * a public constructor taking a Context.
 */
abstract class PrinterDriver {
    enum class Orientation { Portrait, Landscape }

    /** Sends the page drawn on canvas; index is the page number. */
    @Throws(MessageException::class)
    abstract fun Print(index: Int, canvas: FormCanvas, pi: PrinterInterface?, act: CommonMaterialActivity)

    abstract fun SetOrientation(orientation: Orientation)

    /** A fresh page to draw on. */
    @Throws(MessageException::class)
    abstract fun getCanvas(): FormCanvas

    abstract val drawingWidth: Int
    abstract val drawingHeight: Int
    abstract val widthPx: Int
    abstract val heightPx: Int

    /** Called once after the last page of all jobs. */
    @Throws(MessageException::class)
    open fun onDocumentPrinted(pi: PrinterInterface?, act: CommonMaterialActivity) {}

    /** False when the driver prints by itself and needs no channel. */
    open val hasPrinterInterface: Boolean get() = true

    abstract fun save(preferences: PrintAppPreferences)

    abstract fun stop()
}
