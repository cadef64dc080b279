/*
 * One click listener serves many screens. The classId given at construction picks a branch of
 * onClick, and target is cast to the type that branch expects, so a mismatched pair fails with a
 * ClassCastException only when clicked. Branches launch activities such as GPS info, the photo
 * viewer or the app settings screen. Others validate dialog input (password, receipt recipient),
 * request location permissions, or reset a selector widget to an empty or automatic value and
 * notify its listener. Ids with no case fall to a branch that runs a MainForm menu item.
 */
package ru.pelsatro.app

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Toast

import androidx.core.app.ActivityCompat
import android.content.DialogInterface


import java.util.Date


import kotlin.math.retrievePhotos
import kotlin.math.retrieveUris

import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.BuyerCheckRecipientType
import ru.drarilix.common.ui.create
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.PasswordDialog
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.dbwidgets.ScannerWidget.BarcodeAdapter
import ru.drarilix.multiversion.documents.BuyerCheckRecipientDialog
import ru.drarilix.multiversion.documents.checkEmail
import ru.drarilix.multiversion.documents.checkPhone
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.drarilix.multiversion.documents.GoodsTableViewHolder
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.gps.BatteryOptimizationActivity
import ru.drarilix.multiversion.gps.InfoGpsActivity
import ru.drarilix.multiversion.gps.LocationPermissionsActivity
import ru.drarilix.multiversion.photo.CarouselPhotosWidget
import ru.drarilix.multiversion.photo.PhotoActivity
import ru.pelsatro.communication.DataExchangeActivity
import ru.pelsatro.dbwidgets.ContractWidget
import ru.pelsatro.dbwidgets.DateWidget
import ru.pelsatro.dbwidgets.StorageWidget
import ru.pelsatro.dbwidgets.docreason.DocReasonWidget
import ru.pelsatro.documents.saleorder.SaleOrderGoods

// Shared click handler: classId selects which action runs on target.
class MainFormClickListener(private val classId: Int, private val target: Any) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (classId) {
            0 -> {
                val intent = Intent()
                intent.setClass(
                    target
                            as MainForm, InfoGpsActivity::class.java
                )
                target.startActivity(intent)
            }
            5 -> {
                val dialog = target as PasswordDialog
                val text = dialog.findViewById<EditText>(R.id.editPassword)
                // A wrong password clears the field, shows a toast and keeps the dialog open. On a
                // match, onSuccess runs before the dialog is dismissed.
                if (text.text.toString() != dialog.password) {
                    text.setText("")
                    Toast.makeText(dialog.context, R.string.msgInvalidPassword, Toast.LENGTH_LONG).show()
                } else {
                    dialog.onSuccess?.run()
                    dialog.dismiss()
                }
            }
            6 -> (target as BarcodeAdapter).showEditBarcodeDialog(-1)
            7 -> {
                val dialog = target as BuyerCheckRecipientDialog
                // Phone and e-mail are both stored whichever recipient type is chosen.
                dialog.phoneNumber = dialog.binding.editPhone.text.toString()
                dialog.email = dialog.binding.editEmail.text.toString()
                // An unrecognised checked id, including none checked, falls back to None.
                val type = when (dialog.binding.radiogroup.checkedRadioButtonId) {
                    R.id.radioNone -> BuyerCheckRecipientType.None
                    R.id.radioSms -> BuyerCheckRecipientType.Sms
                    R.id.radioEmail -> BuyerCheckRecipientType.Email
                    else -> BuyerCheckRecipientType.None
                }
                dialog.dest = type
                // Accepts on a passed check (true) or a confirmed warning (BUTTON_POSITIVE).
                val onChecked = { ok: Any -> if (ok == true || ok == DialogInterface.BUTTON_POSITIVE) { dialog.status = true; dialog.dismiss() } }
                // SMS gets the phone check and e-mail the address check; no recipient is
                // accepted unchecked.
                when (type) {
                    BuyerCheckRecipientType.Sms -> if (checkPhone(dialog.phoneNumber)) {
                        onChecked.invoke(true)
                    } else {
                        // A failed check does not reject outright: onChecked is handed to
                        // showErrorMessage, so acceptance depends on the value that call passes
                        // back.
                        dialog.showErrorMessage(
                            "Номер телефона, скорее всего, указан неверно",
                            onChecked
                        )
                    }
                    BuyerCheckRecipientType.Email -> if (checkEmail(dialog.email)) {
                        onChecked.invoke(true)
                    } else {
                        dialog.showErrorMessage(
                            "Email, скорее всего, указан неверно",
                            onChecked
                        )
                    }
                    else -> onChecked.invoke(true)
                }
            }
            8 -> {
                val mAdapter = target
                        as GoodsTableAdapter
                // A click on a view without a GoodsTableViewHolder tag, or on a holder with no
                // row, is ignored.
                val holder = view.tag
                        as GoodsTableViewHolder? ?: return
                val row = holder.row ?: return
                val good = row.good
                // Needs an open current database; the !! calls throw otherwise.
                val contextDrariLix = DrariLixContext(
                    Globals.context,
                    Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!
                )
                val urisPhotos = mAdapter.uriPhotoRoot!!
                val uris = retrieveUris(retrievePhotos(contextDrariLix, good, urisPhotos))
                val strings = uris.map { it.toString() }.toTypedArray()
                // A good with no photos opens nothing.
                if (strings.size < 1) return
                val intent = Intent()
                intent.setClass(
                    Globals.context,
                    PhotoActivity::class.java
                )
                // The viewer gets the good's description, the photo root, every photo path and
                // holder.indexImage as the starting index.
                intent.putExtra("ImageDescr", row.good.Descr)
                intent.putExtra("ImageRoot", urisPhotos.toString())
                intent.putExtra("ImagePaths", strings)
                intent.putExtra("ImageIndex", holder.indexImage)
                // Started through the adapter's context, while setClass above uses
                // Globals.context.
                mAdapter.contextDrariLix.context.startActivity(intent)
            }
            9 -> {
                val activity = target as BatteryOptimizationActivity
                val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                // Opens this app's details page in system settings and then finishes the activity.
                intent.data = Uri.parse("package:" + activity.packageName)
                activity.startActivity(intent)
                activity.finish()
            }
            10 -> {
                val activity = target as LocationPermissionsActivity
                val sdkInt = Build.VERSION.SDK_INT
                // On API 29 and up, background location is requested directly only when a
                // rationale should be shown. Otherwise the user is sent to the app's settings
                // page.
                if (sdkInt >= 29) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf("android.permission.ACCESS_BACKGROUND_LOCATION"), 0
                        )
                    } else {
                        val uri = Uri.parse("package:" + activity.packageName)
                        activity.startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri))
                    }
                } else if (sdkInt >= 23) {
                    // On API 23 to 28, when neither fine nor coarse location has a rationale to
                    // show, the user is sent to settings. Otherwise both permissions are requested
                    // together.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION")
                        && !ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION")
                    ) {
                        val uri = Uri.parse("package:" + activity.packageName)
                        activity.startActivity(Intent("android.settings.APPLICATION_DETAILS_SETTINGS", uri))
                    } else {
                        ActivityCompat.requestPermissions(
                            activity,
                            arrayOf(
                                "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION"
                            ), 0
                        )
                    }
                } else {
                    // Below API 23 both permissions are requested with no rationale check.
                    ActivityCompat.requestPermissions(
                        activity,
                        arrayOf(
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION"
                        ), 0
                    )
                }
                // In every branch the activity finishes right after the request or the settings
                // launch.
                activity.finish()
            }
            11 -> CarouselPhotosWidget.onCarouselClick(
                target
                        as CarouselPhotosWidget)
            12 -> {
                val thread = (target as DataExchangeActivity).DataExchangeThread
                // Does nothing when no exchange thread exists.
                thread?.StopExchange()
            }
            13 -> {
                (target as ContractWidget).let {
                    val params = Globals.CurrentDatabase
                    // Builds a contract for the widget's client and firm with an empty id and the
                    // description "Автовыбор" (auto-selection). It then shows the contract and
                    // notifies the listener.
                    val contract = Contract(
                        params, params.Database!!, it.ClientId,
                        it.FirmId, "", "Автовыбор"
                    )
                    it.contract = contract
                    it.bindingLayout.textEdit.setText(contract.Descr)
                    it.SelectListener?.onSelected(it)
                }
            }
            14 -> {
                val widget = target as DateWidget
                // Date(0L) serves as the reset value before the listener is told.
                widget.set(Date(0L))
                widget.onSelectedListener?.onSelected(widget)
            }
            15 -> {
                (target as StorageWidget).let {
                    // A Storage with empty strings stands for "no storage"; needs an open current
                    // database.
                    it.set(Storage(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, "", ""))
                    if (it.listenerSelect != null) it.listenerSelect!!.onSelected(
                        it
                    )
                }
            }
            16 -> {
                (target as DocReasonWidget).let {
                    // Clears both the selected reasons and the shown text before notifying.
                    it.docReasons = null
                    it.bindingLayout.textEdit.setText("")
                    it.selectListener?.onSelected(it)
                }
            }
            17 -> {
                // target is a view that must contain R.id.checkSave; each click flips its state.
                val vCheckSave = (target as View).findViewById(R.id.checkSave) as CheckBox
                vCheckSave.isChecked = !vCheckSave.isChecked
            }
            18 -> {
                val goods = target as SaleOrderGoods
                // Opens the filter editor on the activity's current filter; mState must be
                // non-null.
                val state = goods.activity.mState!!
                create(goods.activity, state.filter, goods.onFilterChanged)
            }
            else -> {
                (target as ru.belrorex.app.MainForm).let {
                    // The menu item is looked up by the setup_db drawable id as a string. The item
                    // itself must implement OnMenuItemClickListener. After its handler runs, its
                    // intent starts only if the item is enabled.
                    val item = it.menuItems[R.drawable.setup_db.toString()] as MenuItem
                    (item as MenuItem.OnMenuItemClickListener).onMenuItemClick(item)
                    if (item.isEnabled) it.startActivity(item.intent)
                }
            }
        }
    }
}
