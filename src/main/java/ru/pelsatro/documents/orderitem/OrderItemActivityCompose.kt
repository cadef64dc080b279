/*
 * Runs a Compose screen for editing one order item: its count, bonus, price, client rest and
 * facing, and scanned labels. The whole screen lives in one MutableState<State>, built by
 * OrderItemUtils from the launching intent. The UI, both camera launchers, the options menu and
 * finish() all read and replace that single value. Leaving the screen goes through finish(), which
 * checks the fields and returns the item in a result intent. Keyboard show and hide events make
 * the options menu rebuild, so its items can follow the keyboard.
 */
package ru.pelsatro.documents.orderitem

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.KeyEvent

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.onPreInterceptKeyBeforeSoftKeyboard
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat

import kotlinx.parcelize.Parcelize

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.Log
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.DrariLixMaterialActivity
import ru.drarilix.multiversion.barcode.ExternalBarcodeSource
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.resources.DrariLixTheme
import ru.pelsatro.documents.GoodsListenerBarcode
import ru.pelsatro.documents.orderitem.OrderItemActivityCompose.Companion.State

class OrderItemActivityCompose : DrariLixMaterialActivity() {

    /**
     * Attached to ExternalBarcodeSource only in the LaunchedEffect below, when series are used and
     * no label scan mode is active. onDestroy detaches it in every case.
     */
    val listenerBarcode = GoodsListenerBarcode(this)

    /**
     * Assigned inside setContent on the first composition. finish(), onPrepareOptionsMenu and
     * onOptionsItemSelected all read state.value, so any of them running before that first
     * composition throws UninitializedPropertyAccessException.
     */
    lateinit var state: MutableState<State>
    /**
     * Both launchers are registered during composition and handed to
     * OrderItemUtils.onOptionItemSelected, which decides which one to start.
     */
    lateinit var launcherCameraAdd: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>
    lateinit var launcherCameraRemove: ManagedActivityResultLauncher<IntentSenderRequest, ActivityResult>

    @OptIn(ExperimentalComposeUiApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Each !! throws NullPointerException when there is no current database or it has no
        // Database. finish() and onOptionsItemSelected build their own context the same way.
        val context = DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!)
        setContent {
            // Only a RESULT_OK result is handled; a cancelled scan changes nothing. The callback
            // reads state when the result arrives, by which time the assignment below has run.
            launcherCameraAdd = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartIntentSenderForResult(),
                onResult = { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        // If the result has no data or no "SCAN_RESULT" string array, the let
                        // block is skipped and the labels stay as they are.
                        result.data?.getStringArrayExtra("SCAN_RESULT")
                            ?.let { labels ->
                                OrderItemUtils.addScannedLabels(context, state, labels)
                            }
                    }
                }
            )

            // Removes scanned labels from the item, with the same RESULT_OK and "SCAN_RESULT"
            // handling as the add launcher.
            launcherCameraRemove = rememberLauncherForActivityResult(
                contract = ActivityResultContracts.StartIntentSenderForResult(),
                onResult = { result ->
                    if (result.resultCode == Activity.RESULT_OK) {
                        result.data?.getStringArrayExtra("SCAN_RESULT")
                            ?.let { labels ->
                                state.value = state.value.copy(labels = state.value.labels.subtract(labels.toSet()).toTypedArray())
                            }
                    }
                }
            )

            // The initializer runs only when there is no saved value. After recreation the
            // Parcelable State is restored, so edits survive and the intent is not read again.
            state = rememberSaveable {
                val options = OrderItemUtils.getOptions(context, intent)

                val items = OrderItemUtils.getObjects(context, intent)

                // The options from getOptions replace whatever options getObjects put into its
                // result.
                mutableStateOf(items.copy(options = options))
            }

            // Runs on every recomposition of this scope, so the subtitle always shows the current
            // good's description.
            supportActionBar?.run {
                subtitle = state.value.good.Descr
                setDisplayShowTitleEnabled(true)
                elevation = 0f
                setDisplayHomeAsUpEnabled(true)
            }

            // Keyed on Unit, so it runs once per composition. It runs again when the activity is
            // recreated, this time with the restored state, which logs the action and shows the
            // good's messages again.
            LaunchedEffect(Unit) {
                // The barcode listener and addLabels are used only when series are on and no label
                // scan is in progress.
                if (state.value.options.isUseSeries && state.value.modeScanLabel == ScanLabelMode.NONE) {
                    ExternalBarcodeSource.attachBarcodeListener(listenerBarcode)

                    OrderItemUtils.addLabels(state)
                }

                val msgEditingGood = getString(R.string.msgEditingGood)
                Log.logUserAction("$msgEditingGood ${state.value.good.Descr}")

                OrderItemUtils.showGoodMessages(this@OrderItemActivityCompose, state.value.good)
            }

            DrariLixTheme {
                Box(modifier = Modifier
                    .fillMaxSize()
                    .onPreInterceptKeyBeforeSoftKeyboard {
                        // Both DOWN and UP of the Back key are consumed, so the default back
                        // handling never runs. finish() is called on UP only, so one press calls
                        // it once and its checks decide whether the screen closes.
                        if (it.nativeKeyEvent.keyCode == KeyEvent.KEYCODE_BACK) {
                            if (it.nativeKeyEvent.action == KeyEvent.ACTION_UP) finish()
                            true
                        } else false
                    },
                    contentAlignment = Alignment.TopStart) {
                    // The UI's close callback goes through finish(), so it gets the same checks as
                    // the Back key and the menu.
                    OrderItemUi.Content(context, state) {
                        finish()
                    }
                }
            }
        }

        // DISPATCH_MODE_STOP keeps these callbacks from reaching the root view's children.
        // onProgress runs for each frame of an insets animation. Because isKeyboardVisible starts
        // as null, the first frame always rebuilds the menu, and after that only real keyboard
        // changes do, through onPrepareOptionsMenu.
        val onProgressCallback = object : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
            var isKeyboardVisible: Boolean? = null

            override fun onProgress(insets: WindowInsetsCompat, runningAnimations: MutableList<WindowInsetsAnimationCompat>): WindowInsetsCompat {
                val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
                if (imeVisible != isKeyboardVisible) {
                    isKeyboardVisible = imeVisible
                    invalidateOptionsMenu()
                }
                return insets
            }
        }

        // The callback is set on the window's root view, not the content view, so it sees the IME
        // insets animation.
        val rootContainer = findViewById<View>(android.R.id.content).rootView
        ViewCompat.setWindowInsetsAnimationCallback(rootContainer, onProgressCallback)
    }

    /**
     * Steps, in order: a non-editable item returns RESULT_CANCELED and closes. Otherwise the
     * fields are checked unless removal was pressed, then the last values are stored, and the item
     * is returned with RESULT_OK.
     */
    override fun finish() {
        val context = DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!)

        // A read-only item closes without the checks and without storing values.
        if (!state.value.options.isEditable) {
            setResult(RESULT_CANCELED)
            return super.finish()
        }

        // When removal was pressed the field checks are skipped, so an item with invalid fields
        // can still be removed.
        if (!state.value.isRemovePressed) {
            // If checkFields returns false, finish() returns early and the activity stays open;
            // the view is passed so messages can be shown on it.
            if (!OrderItemUtils.checkFields(context, state, findViewById(android.R.id.content))) return
        }

        // storeLastValues runs before the output intent is built, and only on the RESULT_OK path.
        OrderItemUtils.storeLastValues(intent, state.value)

        val data = OrderItemUtils.getOutputIntent(state.value)
        setResult(RESULT_OK, data)

        super.finish()
    }

    override fun onDestroy() {
        // Called even when the listener was never attached, for example when series are off.
        ExternalBarcodeSource.detachBarcodeListener(listenerBarcode)
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)

        // Menu items are shown and hidden later in onPrepareOptionsMenu from the current state.
        menuInflater.inflate(R.menu.order_item2, menu)

        return true
    }

    /**
     * Pairs a good with one of its units.
     */
    data class RequisiteBindObject(val good: Good, val unit: GoodUnit)

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        super.onPrepareOptionsMenu(menu)

        /**
         * With no menu there is nothing to prepare, but true is still returned.
         */
        if (menu == null) return true

        /**
         * Reached on every invalidateOptionsMenu, including keyboard changes, so items follow the
         * current state.value.
         */
        OrderItemUtils.prepareOptionsMenu(menu, state.value, this)

        return true
    }

    @OptIn(ExperimentalComposeUiApi::class)
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val context = DrariLixContext(this, Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!)

        // The closing callback routes through finish(), so its checks apply here too.
        OrderItemUtils.onOptionItemSelected(this, context, state, item, launcherCameraAdd, launcherCameraRemove) {
            finish()
        }

        // The return value comes from the superclass, whatever OrderItemUtils did with the item.
        return super.onOptionsItemSelected(item)
    }

    companion object {

        /** How scanned labels are taken: not scanning, adding, adding without the checks, removing. */
        enum class ScanLabelMode { NONE, ADD, ADD_BAD, REMOVE }

        /** A number field whose text is not a valid value, with the message shown under it. */
        @Parcelize
        data class NumberError(val msg: String) : Parcelable

        /**
         * The whole screen as one immutable Parcelable value. Changes make a new value with copy
         * and assign it to state.value, and rememberSaveable saves and restores it through
         * Parcelable.
         */
        @Parcelize
        data class State(val options: Options,
                         val firm: Firm,
                         val client: Client,
                         val good: Good,
                         val storage: Storage,
                         val strCount: String,
                         val count: Double?,
                         val countLast: String?,
                         val errorCount: NumberError?,
                         val strBonus: String,
                         val bonus: Double?,
                         val bonusLast: String?,
                         val errorBonus: NumberError?,
                         val clientRest: String,
                         val errorClientRest: NumberError?,
                         val clientFacing: String,
                         val errorClientFacing: NumberError?,
                         val unit: GoodUnit,
                         val priceType: PriceType,
                         val discount: Discount,
                         val priceBase: Double,
                         val strPrice: String,
                         val errorPrice: NumberError?,
                         val requisites: String,
                         val labels: Array<String>,
                         val otherLabels: Array<String>,	//  Все остальные этикетки
                         val isRemovePressed: Boolean,	//  Это кнопка "Удалить"
                         val timestamp: Long,
                         val isShowConfirmDeleteItemDlg: Boolean,
                         val isShowConfirmDeleteAllLabelsDlg: Boolean,
                         val idxTab: Int,
                         val isScanLabelsInProgress: Boolean,
                         val operationWithLabels: String, //  Отвечает за то: какая операция идет с серией
                         val error: String?,
                         val modeScanLabel: ScanLabelMode,
                         val presence: GoodRest?,
                         val isDialogOpened: Boolean = false	//  a dialog of the screen is open
        ) : Parcelable
        {
            // Written by hand because labels and otherLabels are arrays, which a data class
            // compares by reference. With this version, two states holding equal labels count as
            // equal, so the default structural equality of mutableStateOf skips a write of an
            // equal state.
            override fun equals(other: Any?): Boolean {
                if (this === other) return true
                if (javaClass != other?.javaClass) return false

                other as State

                if (options != other.options) return false
                if (firm != other.firm) return false
                if (client != other.client) return false
                if (good != other.good) return false
                if (storage != other.storage) return false
                if (strCount != other.strCount) return false
                if (count != other.count) return false
                if (countLast != other.countLast) return false
                if (errorCount != other.errorCount) return false
                if (strBonus != other.strBonus) return false
                if (bonus != other.bonus) return false
                if (bonusLast != other.bonusLast) return false
                if (errorBonus != other.errorBonus) return false
                if (clientRest != other.clientRest) return false
                if (errorClientRest != other.errorClientRest) return false
                if (clientFacing != other.clientFacing) return false
                if (errorClientFacing != other.errorClientFacing) return false
                if (unit != other.unit) return false
                if (priceType != other.priceType) return false
                if (discount != other.discount) return false
                if (priceBase != other.priceBase) return false
                if (strPrice != other.strPrice) return false
                if (errorPrice != other.errorPrice) return false
                if (requisites != other.requisites) return false
                // contentEquals compares element by element in order, so [A, B] and [B, A] are
                // different.
                if (!labels.contentEquals(other.labels)) return false
                if (!otherLabels.contentEquals(other.otherLabels)) return false
                if (isRemovePressed != other.isRemovePressed) return false
                if (timestamp != other.timestamp) return false
                if (isShowConfirmDeleteItemDlg != other.isShowConfirmDeleteItemDlg) return false
                if (isShowConfirmDeleteAllLabelsDlg != other.isShowConfirmDeleteAllLabelsDlg) return false
                if (idxTab != other.idxTab) return false
                if (isScanLabelsInProgress != other.isScanLabelsInProgress) return false
                if (operationWithLabels != other.operationWithLabels) return false
                if (error != other.error) return false
                if (modeScanLabel != other.modeScanLabel) return false
                if (presence != other.presence) return false
                // Every constructor field is compared; a field added to State must also be added
                // here and in hashCode.
                return isDialogOpened == other.isDialogOpened
            }

            // Uses the same fields as equals, in the usual 31 * result + field pattern. Nullable
            // fields add 0 when null, and arrays use contentHashCode, so states that are equal by
            // content also have equal hashes.
            override fun hashCode(): Int {
                var result = options.hashCode()
                result = 31 * result + firm.hashCode()
                result = 31 * result + client.hashCode()
                result = 31 * result + good.hashCode()
                result = 31 * result + storage.hashCode()
                result = 31 * result + strCount.hashCode()
                result = 31 * result + (count?.hashCode() ?: 0)
                result = 31 * result + (countLast?.hashCode() ?: 0)
                result = 31 * result + (errorCount?.hashCode() ?: 0)
                result = 31 * result + strBonus.hashCode()
                result = 31 * result + (bonus?.hashCode() ?: 0)
                result = 31 * result + (bonusLast?.hashCode() ?: 0)
                result = 31 * result + (errorBonus?.hashCode() ?: 0)
                result = 31 * result + clientRest.hashCode()
                result = 31 * result + (errorClientRest?.hashCode() ?: 0)
                result = 31 * result + clientFacing.hashCode()
                result = 31 * result + (errorClientFacing?.hashCode() ?: 0)
                result = 31 * result + unit.hashCode()
                result = 31 * result + priceType.hashCode()
                result = 31 * result + discount.hashCode()
                result = 31 * result + priceBase.hashCode()
                result = 31 * result + strPrice.hashCode()
                result = 31 * result + (errorPrice?.hashCode() ?: 0)
                result = 31 * result + requisites.hashCode()
                result = 31 * result + labels.contentHashCode()
                result = 31 * result + otherLabels.contentHashCode()
                result = 31 * result + isRemovePressed.hashCode()
                result = 31 * result + timestamp.hashCode()
                result = 31 * result + isShowConfirmDeleteItemDlg.hashCode()
                result = 31 * result + isShowConfirmDeleteAllLabelsDlg.hashCode()
                // idxTab is already an Int, so it is added directly without hashCode.
                result = 31 * result + idxTab
                result = 31 * result + isScanLabelsInProgress.hashCode()
                result = 31 * result + operationWithLabels.hashCode()
                result = 31 * result + (error?.hashCode() ?: 0)
                result = 31 * result + modeScanLabel.hashCode()
                result = 31 * result + (presence?.hashCode() ?: 0)
                result = 31 * result + isDialogOpened.hashCode()
                return result
            }
        }

        /**
         * Screen settings taken from the intent by OrderItemUtils.getOptions. They are saved with
         * State and drive which fields are editable or shown, the label handling, and finish(),
         * through isEditable.
         */
        @Parcelize
        data class Options(
            val isEditable: Boolean,
            val isStorageEditable: Boolean,
            val isStorageInTable: Boolean,
            val isPricetypeEditable: Boolean,
            val isPriceEditable: Boolean,
            val isDiscountEditable: Boolean,
            val isShowZeroCount: Boolean,
            val isUseSeries: Boolean,
            val isUseStorage: Boolean,
            val isUseBonus: Boolean,
            val isUseRest: Boolean,
            val isUseClientRest: Boolean,
            val isUseFacing: Boolean,
            val isUseHistoryPlan: Boolean,
            val isUseDiscount: Boolean,
            val isCheckClientRest: Boolean,
            val idTable: Int,
            val idDoc: String,
            val planExpr: String,
            val history: String,
            val labelClientRest: String,
            val labelClientFacing: String,
            val isCheckPresence: Boolean
        ) : Parcelable {
            /**
             * Returns 0, marking that the parcel holds no file descriptors.
             */
            override fun describeContents() = 0
        }
    }
}
