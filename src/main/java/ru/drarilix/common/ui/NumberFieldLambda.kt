/*
 * Packs many small callbacks into one class: an integer selector picks the branch, and two stored
 * values supply the objects that branch works on. The one-argument invoke covers focus changes,
 * frame and handler cleanup, composition and navigation setup, UI state updates, printer jobs,
 * scan results and cursor rows, and it casts its argument and stored values to whatever that
 * branch expects. The two-argument invoke treats its arguments either as a composer and change
 * flags for composable content or as a pair of plain values, and it reads or writes the
 * MutableState held in expandedDelegate. The same selector number means unrelated things in the
 * two invoke methods, so a caller must choose the constructor and selector together with the form
 * it will call.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package ru.drarilix.common.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.Choreographer
import android.database.Cursor

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.DrawResult
import androidx.compose.ui.focus.FocusStateImpl
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.RectKt
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.node.LayoutNode
import androidx.compose.ui.platform.AndroidComposeView.ViewTreeOwners
import androidx.compose.ui.platform.`AndroidCompositionLocals_androidKt$obtainImageVectorCache$callbacks$1$1`
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.platform.AndroidUiFrameClock
import androidx.compose.ui.platform.WrappedComposition
import androidx.compose.ui.platform.`WrappedComposition$setContent$1$1`
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.DeleteAllCommand
import androidx.compose.ui.text.input.DeleteSurroundingTextCommand
import androidx.compose.ui.text.input.DeleteSurroundingTextInCodePointsCommand
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.FinishComposingTextCommand
import androidx.compose.ui.text.input.SetComposingRegionCommand
import androidx.compose.ui.text.input.SetComposingTextCommand
import androidx.compose.ui.text.input.SetSelectionCommand
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.`AndroidPopup_androidKt$Popup$4$invoke$$inlined$onDispose$1`
import androidx.compose.ui.window.PopupLayout
import androidx.compose.ui.window.PopupPositionProvider
import androidx.fragment.app.FragmentManager.FragmentIntentSenderContract
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavBackStackEntry
import androidx.navigation.`NavController$activity$1`
import androidx.navigation.NavGraph
import androidx.navigation.NavHostController
import androidx.navigation.NavOptionsBuilder
import androidx.navigation.compose.`DialogHostKt$DialogHost$1$2$1$invoke$$inlined$onDispose$1`
import androidx.navigation.compose.DialogNavigator
import androidx.navigation.compose.`NavHostKt$NavHost$11$invoke$$inlined$onDispose$1`

import com.huawei.hmf.tasks.Tasks
import com.huawei.hms.core.aidl.CodecLookup

import kotlin.LazyKt__LazyJVMKt
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.android.HandlerContext

import okhttp3.ConnectionPool

import ru.obvonex.drivers10.fptr.Fptr
import ru.drarilix.catalog.app.ShortSellerInfo
import ru.drarilix.catalog.app.catalog.FilterGoods
import ru.drarilix.catalog.huawei.R
import ru.drarilix.catalog.ui.controls.ParcelableSearchSuggestionsState
import ru.drarilix.catalog.ui.controls.SearchSuggestionsState
import ru.drarilix.common.Log
import ru.drarilix.common.widgets.OutlinedTextWidget
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.AsyncImage
import ru.drarilix.multiversion.photo.PhotoGallery
import ru.drarilix.multiversion.photo.getImageDefaultScale
import ru.drarilix.print.PrintableDocumentCheck
import ru.drarilix.print.fr_driver.AtollFPrint11
import ru.drarilix.print.fr_driver.ShtrihM
import ru.pelsatro.documents.DocItem
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose
import ru.pelsatro.documents.pko.PKOActivity
import ru.pelsatro.documents.pko.PKODocument54
import ru.pelsatro.documents.saleorder.SaleOrderDocument
import ru.pelsatro.documents.saleorder.SaleOrderState54
import ru.belrorex.database.DbModel
import ru.belrorex.database.DbModel.ShoppingCartItem
import ru.belrorex.documents.`BuyActivity$2`
import ru.belrorex.documents.JournalActivity.DocWithMark
import ru.belrorex.documents.orderitem.OrderItemActivity2
import ru.talrevo.fr_drv_ng.classic_interface.classic_fr_drv_ngJNI
import ru.talrevo.fr_drv_ng.classic_interface.classic_interface
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Calculate
import androidx.compose.material.icons.outlined.Store
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.calculateTransformOrigin
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntRect
import java.util.Date
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.orders.Info
import ru.drarilix.catalog.app.orders.Order
import ru.drarilix.catalog.app.profile.Fab
import ru.drarilix.catalog.app.profile.Profile
import ru.drarilix.catalog.app.profile.Sellers
import ru.drarilix.catalog.app.shoppingcart.AddToShoppingCartButton
import ru.drarilix.catalog.app.shoppingcart.AddToShoppingCartDlg
import ru.drarilix.multiversion.dbobjects.GoodUnit

/**
 * Shared single-argument callback; [classId] selects which behaviour runs,
 * [expandedDelegate] and [lastValue] are the captured values it works on.
 */
class NumberFieldLambda(
    val classId: Int,
    val expandedDelegate: Any?,
    val lastValue: Any?,
    // Only distinguishes this constructor from the secondary one.
    unused: Boolean,
) : Lambda<Any?>(1), (Any?) -> Any?, Function2<Any?, Any?, Unit> {

    /**
     * The two-argument form: [classId] selects the behaviour, which draws from or stores into
     * [isShowCalculator] (kept as [expandedDelegate]).
     */
    constructor(isShowCalculator: MutableState<Any?>, classId: Int) :
        this(classId, isShowCalculator, null, false)

    /**
     * The cast runs on every access and not at construction, so a delegate that is not a
     * MutableState only fails, with ClassCastException, when a branch first touches it.
     */
    @Suppress("UNCHECKED_CAST")
    private val isShowCalculator: MutableState<Any?>
        get() = expandedDelegate as MutableState<Any?>

    /**
     * Takes lastValue first and classId second, the reverse of the primary order, and always
     * passes false for the flag; keep the argument order in mind when adding call sites.
     */
    constructor(lastValue: Any?, classId: Int, expandedDelegate: Any?) :
        this(classId, expandedDelegate, lastValue, false)

    /**
     * Each branch casts p1, lastValue and expandedDelegate to the types it needs, so a caller
     * passing the wrong objects for its classId gets a ClassCastException. Depending on the
     * branch, the result is Unit, a String, an object from a dispose helper or a ShoppingCartItem.
     */
    override fun invoke(p1: Any?): Any? =
        when (classId) {
            // Focus handler. When lastValue is null or an empty string the flag is left as it was;
            // otherwise it follows isFocused, so losing focus sets it to false.
            0 -> {
                val focusState = p1 as FocusStateImpl
                if (!(lastValue as String?).isNullOrEmpty()) {
                    (expandedDelegate as MutableState<Boolean>).value = focusState.isFocused
                }
                Unit
            }

            1 -> {
                val context = lastValue as Context
                val componentCallback =
                    expandedDelegate as `AndroidCompositionLocals_androidKt$obtainImageVectorCache$callbacks$1$1`
                // The callbacks are registered on the application context, not on the passed
                // context, so they stay registered until something removes them from that same
                // application context.
                context.applicationContext.registerComponentCallbacks(componentCallback)
                // Returns the helper object built from the same context and callback, with
                // selector 8.
                `DialogHostKt$DialogHost$1$2$1$invoke$$inlined$onDispose$1`(context, 8, componentCallback)
            }

            // Runs with a Throwable argument and drops the frame callback from the dispatcher's
            // pending list.
            2 -> {
                val throwable = p1 as Throwable
                val dispatcher = lastValue as AndroidUiDispatcher
                val frameCallback = expandedDelegate as Choreographer.FrameCallback
                // The removal happens inside synchronized on dispatcher.lock, so any other code
                // that also locks it sees toRunOnFrame either fully before or fully after the
                // removal.
                synchronized(dispatcher.lock) {
                    dispatcher.toRunOnFrame.remove(frameCallback)
                }
                Unit
            }

            // Same clean-up idea as branch 2, but the callback is removed directly from the frame
            // clock's Choreographer.
            3 -> {
                val throwable = p1 as Throwable
                val choreographer = (lastValue as AndroidUiFrameClock).choreographer
                val  frameCallback = expandedDelegate as Choreographer.FrameCallback
                choreographer.removeFrameCallback(frameCallback)
                Unit
            }

            // Installs content once the view tree owners are known; a disposed composition is left
            // untouched.
            4 -> {
                val viewTreeOwners = p1 as ViewTreeOwners
                val wrappedComposition = lastValue as WrappedComposition
                if (!wrappedComposition.disposed) {
                    val lifecycle = viewTreeOwners.lifecycleOwner.lifecycle
                    val function2 = expandedDelegate as Function2<Any?, Any?, Any?>
                    // lastContent is stored before either branch below runs, so the newest content
                    // is kept even when it is not applied right now.
                    wrappedComposition.lastContent = function2
                    // The first time, the lifecycle is only recorded and the composition is added
                    // as its observer. After that, content is set directly only when the state is
                    // CREATED, STARTED or RESUMED (compareTo against CREATED gives a value of at
                    // least 0); INITIALIZED or DESTROYED set nothing here.
                    if (wrappedComposition.addedToLifecycle == null) {
                        wrappedComposition.addedToLifecycle = lifecycle
                        lifecycle.addObserver(wrappedComposition)
                    } else if (lifecycle.currentState.compareTo(Lifecycle.State.CREATED) >= 0) {
                        // Wraps the stored content in a ComposableLambdaImpl before handing it to
                        // the inner composition.
                        wrappedComposition.original.setContent(ComposableLambdaImpl(
                            -2000640158, true, `WrappedComposition$setContent$1$1`(wrappedComposition, function2, 0))
                        )
                    }
                }
                Unit
            }

            // Builds one line of text describing an edit command. A " > " prefix marks the command
            // that is the same instance (===) as lastValue; any other command gets three spaces,
            // so the lines stay aligned.
            5 -> {
                val editCommand = p1 as EditCommand
                "${if (editCommand === lastValue) " > " else "   "}${
                    when (editCommand) {
                        is CommitTextCommand -> "CommitTextCommand(text.length=${editCommand.annotatedString.text.length}, newCursorPosition=${editCommand.newCursorPosition})"
                        is SetComposingTextCommand -> "SetComposingTextCommand(text.length=${editCommand.annotatedString.text.length}, newCursorPosition=${editCommand.newCursorPosition})"
                        is SetComposingRegionCommand -> editCommand.toString()
                        is DeleteSurroundingTextCommand -> editCommand.toString()
                        is DeleteSurroundingTextInCodePointsCommand -> editCommand.toString()
                        is SetSelectionCommand -> editCommand.toString()
                        is FinishComposingTextCommand -> "FinishComposingTextCommand()"
                        is DeleteAllCommand -> "DeleteAllCommand()"
                        else -> "Unknown EditCommand: ${
                            editCommand::class.simpleName ?: "{anonymous EditCommand}"
                        }"
                    }
                }"
            }

            // p1 comes first in then(), so it sits outside the modifier held in expandedDelegate;
            // swapping the order changes which modifier wraps the other.
            6 -> {
                (lastValue as LayoutNode).modifier =
                    (p1 as Modifier).then(expandedDelegate as Modifier)
                Unit
            }

            // Applies a new position provider and repositions the popup at once; the return value
            // is an object from the dispose helper built with no arguments.
            7 -> {
                val popupLayout = lastValue as PopupLayout
                val positionProvider = expandedDelegate as PopupPositionProvider
                popupLayout.positionProvider = positionProvider
                popupLayout.updatePosition()
                `AndroidPopup_androidKt$Popup$4$invoke$$inlined$onDispose$1`()
            }

            // Fills navigation options: zero for the enter and exit animations, -1 for the two pop
            // animations, and possibly a popUpTo.
            8 -> {
                (p1 as NavOptionsBuilder).run {
                    builder.apply {
                        enterAnim = 0
                        exitAnim = 0
                        popEnterAnim = -1
                        popExitAnim = -1
                    }
                    // The popUpTo step runs only when lastValue is a NavGraph; for any other
                    // value, only the animations are set.
                    if (lastValue is NavGraph) {
                        val navHostController = expandedDelegate as NavHostController
                        // Pop to the start destination unless the current destination's parent is in the hierarchy
                        if (Tasks.getHierarchy(lastValue).none { it == navHostController.currentDestination?.parent }) {
                            // The target is the start destination of the controller's whole graph,
                            // found through findStartDestination, and its builder block is the
                            // shared INSTANCE$5 object.
                            popUpTo(
                                CodecLookup.findStartDestination(navHostController.graph).id,
                                `NavController$activity$1`.`INSTANCE$5`
                            )
                        }
                    }
                }
                Unit
            }

            // Returns the dispose helper object built from the dialog navigator, selector 0 and
            // the back stack entry.
            9 -> {
                `DialogHostKt$DialogHost$1$2$1$invoke$$inlined$onDispose$1`(
                    (lastValue as DialogNavigator), 0, expandedDelegate as NavBackStackEntry
                )
            }

            // Moves the controller's lifecycle observer to a new owner. Equal owners are skipped,
            // so the observer is never added twice to the same lifecycle.
            10 -> {
                val navHostController = lastValue as NavHostController
                val expandedOwner = expandedDelegate as LifecycleOwner
                if (expandedOwner != navHostController.lifecycleOwner) {
                    // The observer is taken off the old owner before the field is overwritten;
                    // after the assignment, the old owner could no longer be reached and the
                    // observer would stay on its lifecycle. A null old owner is skipped by the
                    // safe calls.
                    navHostController.lifecycleOwner?.lifecycle?.removeObserver(navHostController.lifecycleObserver)
                    navHostController.lifecycleOwner = expandedOwner
                    expandedOwner.lifecycle.addObserver(navHostController.lifecycleObserver)
                }
                // Returns an object from the NavHost dispose helper, built with no arguments.
                `NavHostKt$NavHost$11$invoke$$inlined$onDispose$1`()
            }

            // Runs with a Throwable argument and removes the stored Runnable from the handler, so
            // it will not run if it has not started yet.
            11 -> {
                val throwable = p1 as Throwable
                val handlerContext = lastValue as HandlerContext
                handlerContext.handler.removeCallbacks(expandedDelegate as Runnable)
                Unit
            }

            // Passes a copy of the filter with only filterWarehouse replaced by p1; the filter in
            // expandedDelegate itself is not changed.
            12 -> {
                (lastValue as Function1<Any?, Any?>).invoke((expandedDelegate as FilterGoods).copy(filterWarehouse = p1 as Boolean))
                Unit
            }
            // The dialog flag is cleared whether or not permission was requested; p1 only decides
            // whether the camera permission request is launched.
            13 -> {
                (expandedDelegate as MutableState<Boolean>).value = false
                if (p1 as Boolean) {
                    // The launcher is read from the ObjectRef when the call happens, so a launcher
                    // assigned after this object was built is still found; if it is still null,
                    // this throws UninitializedPropertyAccessException.
                    val launcher = (lastValue as Ref.ObjectRef<ManagedActivityResultLauncher<String, Boolean>?>).element
                        ?: throw UninitializedPropertyAccessException("lateinit property launcherPermissionCamera has not been initialized")
                    launcher.launch("android.permission.CAMERA")
                }
                Unit
            }
            // Opens the seller's site in a viewer activity.
            14 -> {
                val int2 = (p1 as Number).toInt()
                val shortSellerInfo = lastValue as ShortSellerInfo
                try {
                    var uri = Uri.parse(shortSellerInfo.site)
                    if (uri.scheme.isNullOrBlank())
                        uri = Uri.parse("http://${shortSellerInfo.site}")
                    (expandedDelegate as Context).startActivity(
                        Intent(Intent.ACTION_VIEW, uri)
                    )
                } catch (e: Throwable) {
                    // Any failure, such as a malformed site or no activity to handle the intent,
                    // is logged and swallowed, so the caller always gets Unit.
                    ru.drarilix.common.Log.logError(e)
                }
                Unit
            }

            // Converts p1 to an Int index and passes it along with the Id of the cart item's good.
            15 -> {
                val int2 = (p1 as Number).toInt()
                (lastValue as DrawResult).navigateGoodPhotos(int2, (expandedDelegate as ShoppingCartItem).good.Id)
                Unit
            }

            // Places the suggestions popup just below the anchor and as wide as it.
            16 -> {
                val coordinates = p1 as LayoutCoordinates
                val suggestionsState = lastValue as SearchSuggestionsState
                val state3 = suggestionsState.saveable
                val state4 = state3.value
                val parcelableSearchSuggestionsState = state4 as ParcelableSearchSuggestionsState
                val x = coordinates.positionInRoot().x
                // The bottom edge is the root-relative top plus the height; one dp in pixels is
                // added when the state is copied. Example: top 100, height 48 and density 2 give y
                // = 100 + 48 + 2 = 150.
                val y = coordinates.positionInRoot().y + coordinates.size.height
                val width = coordinates.size.width

                // Only x, y and width are passed to copy, and the result is written back to the
                // saveable state so the new position replaces the old one.
                state3.value = parcelableSearchSuggestionsState.copy(
                    x,
                    with(expandedDelegate as Density) { 1.dp.toPx() } + y,
                    width,
                )
                Unit
            }

            // Handles a resize of the gallery: stores the new size, rescales loaded images and
            // clears all offsets.
            17 -> {
                val size = p1 as IntSize
                (expandedDelegate as MutableState<IntSize>).value = size
                val images = lastValue as SnapshotStateList<PhotoGallery.ImageState>
                // Images whose size is IntSize.Zero are skipped. Any other image keeps its own
                // size and gets a new default scale computed from that size and the new container
                // size.
                images.forEach {
                    if ((it.stateAsyncImage.value as AsyncImage.StateImage).size != IntSize.Zero) {
                        val stateImage = it.stateAsyncImage.value as AsyncImage.StateImage
                        it.stateAsyncImage.value = AsyncImage.StateImage(
                            stateImage.size,
                            getImageDefaultScale((it.stateAsyncImage.value as AsyncImage.StateImage).size, size))
                    }
                }
                // Each offset is reset by replacing the list element with a copy, so the
                // SnapshotStateList records a change for every index.
                images.indices.forEach { i ->
                    images[i] = images[i].copy(offset = Offset.Zero)
                }
                Unit
            }

            // Switches the theme by index and saves the theme's name.
            18 -> {
                val idx = (p1 as Number).toInt()
                (expandedDelegate as MutableState<ru.drarilix.multiversion.preferences.State>).apply {
                    // State is updated first, so the lookup below reads the new idxTheme. An index
                    // outside themes throws IndexOutOfBoundsException after the state has already
                    // changed.
                    value = value.copy(idxTheme = idx)
                    // The first element of the chosen theme pair is stored under "Theme" in the
                    // "Global" preferences; commit writes synchronously on the calling thread.
                    with(value.themes[value.idxTheme].first as String) {
                        (lastValue as Context)
                            .getSharedPreferences("Global", Context.MODE_PRIVATE)
                            .edit()
                            .putString("Theme", this).commit()
                    }
                }
                Unit
            }

            // Prints a report for the given check number through the driver; the two setParam
            // calls must come before report.
            19 -> {
                val driver = p1 as Fptr
                val checkNumber = (lastValue as PrintableDocumentCheck).checkNumber.toInt()
                driver.setParam(65546, 7)
                driver.setParam(65598, checkNumber)
                // checkReturnCode is given the native result of report; the branch returns an
                // empty string.
                AtollFPrint11.checkReturnCode(driver, driver.fptrNative.report(driver.nativePtr))
                ""
            }

            // Sets the printer password, then blocks the calling thread while it waits for pending
            // documents to be sent.
            20 -> {
                val printer = p1 as classic_interface
                printer.Set_Password((lastValue as ShtrihM).settings.password)
                var messageCount = 0
                (expandedDelegate as ConnectionPool).run {
                    // Polls once a second, checking the exchange status before each message count
                    // read. The loop only exits when the count reaches 0 or one of the calls
                    // throws.
                    while (true) {
                        ShtrihM.checkResult(
                            classic_fr_drv_ngJNI.classic_interface_FNGetInfoExchangeStatus(printer.swigCPtr, printer)
                        )
                        messageCount = classic_fr_drv_ngJNI.classic_interface_Get_MessageCount(printer.swigCPtr, printer)

                        if (messageCount == 0) break
                        // Progress text reads "documents left to send: N".
                        onProgressChanged("Осталось отправить документов: $messageCount")
                        Thread.sleep(1 * 1000L)
                    }
                    if (messageCount == 0) {
                        // Final progress text reads "all documents sent" and is kept on screen for
                        // one more second.
                        onProgressChanged("Все документы отправлены")
                        Thread.sleep(1 * 1000L)
                    }
                }
                ""
            }

            // Handles a scanner result. Nothing changes unless the result is RESULT_OK and its
            // data carries a SCAN_RESULT string array.
            21 -> {
                val result = p1 as ActivityResult

                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.apply {
                        val scanResult = getStringArrayExtra("SCAN_RESULT")

                        if (scanResult != null) {
                            (lastValue as OrderItemActivityCompose).apply {
                                // Scanned labels are appended after the existing ones, in the same
                                // order.
                                val labels = state.value.labels + scanResult
                                state.value = state.value.copy(
                                    labels = labels
                                )

                                // max is count plus bonus, with null counted as 0.
                                val max = (state.value.count ?: 0.0) + (state.value.bonus
                                    ?: 0.0)
                                val new = state.value.labels.size.toDouble()

                                // When there are more labels than count plus bonus, count grows by
                                // the excess. Example: count 2, bonus 1 and 5 labels give max 3,
                                // so count becomes 2 + 5 - 3 = 4, and labels then equal count plus
                                // bonus.
                                if (new > max) {
                                    val price = (state.value.count ?: 0.0) + new - max
                                    state.value = state.value.copy(
                                        count = price,
                                        countStr = if (state.value.options.isShowZeroCount || price != 0.0)
                                            Log.formatDoubleTrimZeros(price) else ""
                                    )
                                }

                                // Only the first label of this scan is looked up. The unit changes
                                // only if a match refers to the same good as the state; an empty
                                // scan changes no unit.
                                if (scanResult.isNotEmpty()) {
                                    val label = scanResult[0]
                                    val what = RectKt.findGoodsByLabel(expandedDelegate as DrariLixContext, emptyList(), label, true)
                                    val found = what.firstOrNull { it.good == state.value.good }
                                    if (found != null)
                                        state.value = state.value.copy(unit = found.unit)
                                }
                            }
                        }
                    }
                }
                Unit
            }

            // Loads the document reasons for the string in lastValue, using the database of the
            // PKOActivity that expandedDelegate points to.
            22 -> {
                val pkoDocument54 = p1 as PKODocument54
                val activity = (expandedDelegate as `BuyActivity$2`).`this$0` as PKOActivity
                pkoDocument54.docReasons = FragmentIntentSenderContract.load(activity.dbParams, activity.db,
                    lastValue as String)
                Unit
            }

            // Sets the answer text, then copies the client's form from the state held in the
            // ObjectRef; the ref is read now, so it must already hold a SaleOrderState54.
            23 -> {
                val doc = p1 as SaleOrderDocument
                doc.formAnswer = lastValue as String
                doc.clientAnketaForm = ((expandedDelegate as Ref.ObjectRef<*>).element as SaleOrderState54)
                    .doc.client.internalProps.form
                Unit
            }

            // Maps one cursor row to a cart item. Columns 0 and 1 build the Good, columns 0 and 2
            // the unit, and column 3 goes to the item unchanged.
            24 -> {
                val cursor = p1 as Cursor
                val dbModel = lastValue as DbModel
                val unit = LazyKt__LazyJVMKt.load(dbModel.contextDrariLix, cursor.getString(0), cursor.getString(2))
                val specialPrice = cursor.getDouble(4)
                // A positive value in column 4 takes precedence over the price in column 5
                val price = if (specialPrice > 0.0) specialPrice else cursor.getDouble(5)
                // The client's discount is applied to the chosen price. Example: column 4 = 0.0
                // and column 5 = 120.0 give price 120.0, and that price is what is passed to
                // applyDiscount.
                val discount = Log.applyDiscount(price, (expandedDelegate as Client).discount.discount)
                // A null labels column becomes an empty string.
                val labels = cursor.getString(6) ?: ""
                ShoppingCartItem(
                    Good(dbModel.contextDrariLix.dbParams, dbModel.contextDrariLix.db, cursor.getString(0), cursor.getString(1)),
                    labels,
                    unit,
                    cursor.getDouble(3),
                    price,
                    discount,
                )
            }

            25 -> {
                // Finds the first marked document with the same id and the same DocClass and
                // passes it, with the item's docInfo, to the callback. If none matches, nothing is
                // called.
                val docItem = p1 as DocItem
                (lastValue as Array<DocWithMark>).find {
                    it.idDoc == docItem.id && it.infoDoc.DocClass == docItem.docInfo.DocClass
                }?.let { docWithMark ->
                    (expandedDelegate as Function2<Any?, Any?, Any?>).invoke(docWithMark, docItem.docInfo)
                }
                Unit
            }

            else -> {
                // true uses the unired colour; false resolves colorForeground from the activity
                // theme, following references, and uses its data value.
                val bool = p1 as Boolean
                (lastValue as OutlinedTextWidget).setTextColor(
                    if (bool) {
                        (expandedDelegate as OrderItemActivity2).resources.getColor(R.color.unired)
                    } else {
                        val typedValue = TypedValue()
                        (expandedDelegate as OrderItemActivity2).theme.resolveAttribute(android.R.attr.colorForeground, typedValue, true)
                        typedValue.data
                    }
                )
                Unit
            }
        }

    /**
     * This second form shares classId with the first, but the numbers select unrelated behaviour
     * here. Most branches draw composable content from p1 as Composer and p2 as change flags; 1,
     * 2, 4, 15 and 16 treat p1 and p2 as plain values.
     */
    override operator fun invoke(
        p1: Any?,
        p2: Any?,
    ): Unit {
        when (classId) {
            // The icon button sets the state to true; the icon has an empty content description.
            0 -> compose(p1, p2) { IconButton({ isShowCalculator.value = true }) { Icon(Icons.Outlined.Calculate, "") } }
            // Stores the transform origin computed from the two rectangles; branch 2 does the
            // same.
            1 -> isShowCalculator.value = calculateTransformOrigin(p1 as IntRect, p2 as IntRect)
            2 -> isShowCalculator.value = calculateTransformOrigin(p1 as IntRect, p2 as IntRect)
            3 -> compose(p1, p2) { AddToShoppingCartButton { isShowCalculator.value = true } }
            // Stores p1, which must be an Int; branch 16 is identical.
            4 -> { isShowCalculator.value = p1 as Int }
            // Shows Info for the last status only; an empty status list draws nothing.
            5 -> compose(p1, p2) { (isShowCalculator.value as Order.State).statuses.lastOrNull()?.let { Info(it) } }
            // The same address button also appears in branches 7, 17 and 22, and each one sets the
            // state to true.
            6 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.enter_address))
                }
            }
            7 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.enter_address))
                }
            }
            // A bitmap is drawn with Image and a vector with Icon, both 40 dp; a value of any
            // other type draws nothing.
            8 -> compose(p1, p2) {
                isShowCalculator.value.apply {
                    when (isShowCalculator.value) {
                        is ImageBitmap -> Image(this as ImageBitmap, "", Modifier.size(40.0.dp))
                        is ImageVector -> Icon(this as ImageVector, "", Modifier.size(40.0.dp))
                    }
                }
            }
            // The error text replaces the message whenever errorFullLoad is not null; both are
            // limited to two lines.
            9 -> compose(p1, p2) {
                if ((isShowCalculator.value as Profile.State).errorFullLoad != null) {
                    Text((isShowCalculator.value as Profile.State).errorFullLoad!!, color = MaterialTheme.colorScheme.error, maxLines = 2, style = MaterialTheme.typography.bodyMedium)
                } else {
                    Text((isShowCalculator.value as Profile.State).msgFullLoad, maxLines = 2, style = MaterialTheme.typography.bodyMedium)
                }
            }
            // Requires errorFullLoad to be non-null; the !! throws NullPointerException otherwise.
            10 -> compose(p1, p2) {
                Text((isShowCalculator.value as Profile.State).errorFullLoad!!,
                    color = MaterialTheme.colorScheme.error,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyMedium)
            }
            11 -> compose(p1, p2) {
                // A missing dbParams or date becomes Date(0). Time 0 shows the must_load_data
                // string; any positive time shows the formatted date.
                val lastLoadDate = (isShowCalculator.value as Controller.MainState).dbParams?.lastLoadDate ?: Date(0)
                "${
                    when (lastLoadDate.time > 0) {
                        true -> Log.formatDate(LocalContext.current, lastLoadDate)
                        false -> stringResource(R.string.must_load_data)
                    }
                }".apply { Text(this, overflow = TextOverflow.Ellipsis, maxLines = 1) }
            }
            // Shows the stored seller name. A missing dbParams or any exception while reading
            // preferences shows an empty string.
            12 -> compose(p1, p2) {
                Text((isShowCalculator.value as Controller.MainState).dbParams?.let {
                    try {
                        it.Preferences.getString("NameSeller", "")
                    } catch (e: Exception) {
                        ""
                    }
                } ?: "", overflow = TextOverflow.Ellipsis, maxLines = 1)
            }
            // Shows the bitmap when there is one; otherwise the Store icon fills the space.
            13 -> compose(p1, p2) {
                if ((isShowCalculator.value as ImageBitmap?) != null)
                    Image(isShowCalculator.value as ImageBitmap, "", Modifier.fillMaxSize())
                else
                    Image(Icons.Outlined.Store, "", Modifier.fillMaxSize())
            }
            // The Fab is shown only when loading is finished and there is no error; it gets the
            // same MutableState.
            14 -> compose(p1, p2) {
                with((isShowCalculator.value as Sellers.State)) { if (!isLoading && error == null) Fab(isShowCalculator as MutableState<Sellers.State>) }
            }
            // Either argument may be null, and a null one leaves its field unchanged. The unit
            // update copies the state after the count update, so both changes are kept.
            15 -> {
                (p1 as Double?)?.also { isShowCalculator.value = (isShowCalculator.value as AddToShoppingCartDlg.State).copy(count = it) }
                (p2 as GoodUnit?)?.also { isShowCalculator.value = (isShowCalculator.value as AddToShoppingCartDlg.State).copy(unit = it) }
            }
            16 -> { isShowCalculator.value = p1 as Int }
            17 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.enter_address))
                }
            }
            // The field shows the stored string and writes every edit back into the same state.
            18 -> compose(p1, p2) {
                AddressField((isShowCalculator.value as String),
                    stringResource(R.string.address)) { isShowCalculator.value = (it) }
            }
            // The arrow icon follows the stored Boolean; branch 21 is the same.
            19 -> compose(p1, p2) { ExposedDropdownMenuDefaults.TrailingIcon(isShowCalculator.value as Boolean) }
            // Calculator display: the first operand and the current input are right-aligned, with
            // the operation between them.
            20 -> compose(p1, p2) {
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    val st = (isShowCalculator.value as State)
                    Text(st.op1, Modifier.fillMaxWidth(), textAlign = TextAlign.Right)
                    Text("${st.operation}")
                    Text(st.text.annotatedString.text, Modifier.fillMaxWidth(), textAlign = TextAlign.Right)
                }
            }
            21 -> compose(p1, p2) { ExposedDropdownMenuDefaults.TrailingIcon(isShowCalculator.value as Boolean) }
            22 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.enter_address))
                }
            }
            // The state must hold a String.
            23 -> compose(p1, p2) { Text(isShowCalculator.value as String) }
            // Branches 24, 25 and 26 each set the state to true and differ only in their label.
            24 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.add_photo))
                }
            }
            25 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.take_photo))
                }
            }
            26 -> compose(p1, p2) {
                TextButton({ isShowCalculator.value = true }) {
                    Text(stringResource(R.string.load_photos))
                }
            }
            // The default case draws two tabs, goods and marks; a tab click copies the state with
            // only idxTab changed.
            27 -> compose(p1, p2) { MarksTitle() }
            else -> compose(p1, p2) {
                Tab((isShowCalculator.value as OrderItemActivityCompose.Companion.State).idxTab == 0,
                    { isShowCalculator.value = (isShowCalculator.value as OrderItemActivityCompose.Companion.State).copy(idxTab = 0) },
                    text = { Text("Товар") })
                Tab((isShowCalculator.value as OrderItemActivityCompose.Companion.State).idxTab == 1,
                    { isShowCalculator.value = (isShowCalculator.value as OrderItemActivityCompose.Companion.State).copy(idxTab = 1) },
                    text = { MarksTitle() })
            }
        }
    }

    // Marks counter: number of labels out of count + bonus
    @Composable
    private fun MarksTitle() {
        // Example: 3 labels, count 4 and bonus 1 show "Марки ( 3 из 5 )", meaning "Marks (3 of
        // 5)".
        val value = isShowCalculator.value as OrderItemActivityCompose.Companion.State
        // A missing count or bonus counts as 0, and toInt drops the fraction, so count 2.5 with
        // bonus 0 shows a total of 2.
        val total = ((value.count ?: 0.0) + (value.bonus ?: 0.0)).toInt()
        Text("Марки ( ${value.labels.size} из $total )")
    }

    // At runtime a composable lambda is a (Composer, Int) -> Unit function
    private fun compose(composer: Any?, changed: Any?, content: @Composable () -> Unit) =
        (content as (Composer, Int) -> Unit)(composer as Composer, (changed as Number).toInt())
}
