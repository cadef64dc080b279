/*
 * One OnSelectedListener class serves three kinds of target, chosen by a number fixed at
 * construction. Branch 0 marks a buy screen modified and refreshes its goods. Branch 1 copies the
 * storage picked in an order item's storage widget into the activity and calls updateRestColor.
 * Any other number treats the target as a photos widget and brings the Photos table in line with
 * each photo's state. No branch reads the selected view argument.
 */
package ru.belrorex.documents

import android.view.View

import androidx.tracing.AppTrace as Trace

import ru.drarilix.common.widgets.OnSelectedListener
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.PhotoOwner
import ru.drarilix.multiversion.database.DatabaseParams
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.PhotosWidget

import kotlin.math.ownerId
import kotlin.math.getOwnerTable

// Shared selection listener; classId selects which handler runs
class BuyActivityLambda2(private val classId: Int, private val target: Any) : OnSelectedListener {
    override fun onSelected(selectedView: View?) {
        when (classId) {
            0 -> {
                val activity = target as BuyActivity
                activity.setModified(true)
                activity.updateGoods()
            }
            1 -> {
                val activity = target as OrderItemActivity
                // The binding layout must be an OrderItemBinding55, otherwise the cast throws
                // before the storage is copied.
                activity.storage = (activity.bindingLayout as OrderItemBinding55).widgetStorage.get()
                activity.updateRestColor()
            }
            else -> {
                // Save the photo changes of the widget to the database
                val widget = target as PhotosWidget
                // Every row this branch touches is keyed by the owner's id together with the owner
                // table name resolved below, and both stay fixed for the whole loop.
                val id = widget.photoOwner.ownerId
                val params: DatabaseParams = Globals.CurrentDatabase
                val table =
                    getOwnerTable(DrariLixContext(Globals.context, params, params.Database), widget.photoOwner).toString()
                val photos: ArrayList<PhotoOwner.PhotoInfo> = widget.photos
                for (i in photos) {
                    // States are matched by ordinal position in PhotoOwner.PhotoState, not by
                    // name, so reordering that enum changes which photos are deleted or saved; all
                    // other ordinals leave the photo untouched.
                    when (i.state.ordinal) {
                        // Ordinal 3 removes the database row first and then the file behind the
                        // photo's uri; if no document file is found, the non-null assertion throws
                        // after the row is already deleted.
                        3 -> {
                            Globals.CurrentDatabase.Database!!.execSQL(
                                "DELETE FROM Photos WHERE ObjectId=? AND ObjectType=? AND Path=?",
                                arrayOf<Any?>(
                                    id,
                                    table,
                                    i.path
                                )
                            )
                            Trace.getSingleDocumentFile(widget.context, i.uri)!!.delete()
                        }
                        // Ordinal 2 deletes and then inserts, so saving twice still leaves one row
                        // per owner, table and path; the new row gets an empty ID and Sent set to
                        // 0.
                        2 -> {
                            Globals.CurrentDatabase.Database!!.execSQL(
                                "DELETE FROM Photos WHERE ObjectId=? AND ObjectType=? AND Path=?",
                                arrayOf<Any?>(
                                    id,
                                    table,
                                    i.path
                                )
                            )
                            Globals.CurrentDatabase.Database!!.execSQL(
                                "INSERT INTO Photos(ID, ObjectId, ObjectType, Path, Sent) VALUES('',?,?,?,0)",
                                arrayOf<Any?>(
                                    id,
                                    table,
                                    i.path
                                )
                            )
                            // Only this branch updates a photo's in-memory state; photos deleted
                            // above keep their state in the list.
                            i.state = PhotoOwner.PhotoState.Old
                        }
                        else -> Unit
                    }
                }
            }
        }
    }
}
