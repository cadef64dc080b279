/*
 * Sale-order screen state that can be stored in and rebuilt from an Android Parcel. The primary
 * constructor holds every field and passes a subset to SaleOrderState54, while the secondary one
 * builds a fresh state with fixed defaults. writeToParcel and CREATOR.createFromParcel must handle
 * the fields in exactly the same order, since the Parcel carries no field names.
 */
package ru.pelsatro.documents.saleorder

import android.os.Parcel
import android.os.Parcelable
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.pelsatro.documents.DocumentActivityHelper.SortOrder
import ru.pelsatro.documents.saleorder.SaleOrderState54.GoodsChangeType
import ru.pelsatro.documents.saleorder.SaleOrderState54.GoodsChangeTypeAll
import ru.pelsatro.documents.saleorder.SaleOrderState54.GoodsChangeTypeNone

class SaleOrderState54Parcelable(
    override val doc: SaleOrderDocument,
    override val error: String?,
    override val dialogsVisible: DialogsVisible,
    override val filter: GoodsFilter,
    override val firstChangeGoodGroup: Boolean,
    override val listViewMode: ListViewMode,
    override val sortOrder: SortOrder,
    override var goodsChanged: GoodsChangeType,
    override var idGoodToHighlight: String?,
    override var isAnketaChanged: Boolean,
    override var positionEdit: Int,
    override val isModified: Boolean
) : SaleOrderState54(
    doc, dialogsVisible, filter, listViewMode, sortOrder, goodsChanged
), Parcelable {

    /**
     * Fresh state: no error, firstChangeGoodGroup true, list view, default sort, the given
     * all-change type, no highlight, isAnketaChanged true, positionEdit -1 and not modified.
     */
    constructor(document: SaleOrderDocument, visible: DialogsVisible, filter: GoodsFilter, all: GoodsChangeTypeAll) : this(
        document,
        null,
        visible,
        filter,
        true,
        ListViewMode.List,
        SortOrder.Default,
        all,
        null,
        true,
        -1,
        false
    )

    /**
     * Resets isAnketaChanged to false.
     */
    override fun setAnketaChanged() {
        isAnketaChanged = false
    }

    override fun setGoodsChanged(goodsChanged: GoodsChangeTypeNone) {
        this.goodsChanged = goodsChanged
    }

    override fun setIdGoodToHighlight() {
        idGoodToHighlight = null
    }

    /**
     * Returns 0, declaring no special objects such as file descriptors in the written contents.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * doc must implement Parcelable, or the cast below throws ClassCastException. DialogsVisible
     * and GoodsFilter are written inline with no class header, so createFromParcel reads them back
     * through their Parcel constructors. Booleans go out as 1 or 0, and enums go out as their
     * name.
     */
    override fun writeToParcel(out: Parcel, flags: Int) = out.run {
        // The document class name is written first so the reader can pick the matching class loader
        writeString(doc.javaClass.name)
        writeParcelable(doc as Parcelable, 0)
        writeString(error)
        dialogsVisible.writeToParcel(this, flags)
        filter.writeToParcel(this, flags)
        writeInt(if (firstChangeGoodGroup) 1 else 0)
        writeString(listViewMode.name)
        writeString(sortOrder.name)
        writeParcelable(goodsChanged, flags)
        writeString(idGoodToHighlight)
        writeInt(if (isAnketaChanged) 1 else 0)
        writeInt(positionEdit)
        writeInt(if (isModified) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<SaleOrderState54Parcelable> {

        override fun createFromParcel(parcel: Parcel): SaleOrderState54Parcelable = parcel.run {
            // The document class is loaded by name, and its class loader reads both doc and
            // goodsChanged; a null name makes the !! throw.
            val clazz: Class<*> = Class.forName(readString()!!)
            // Any nonzero int reads as true; valueOf throws IllegalArgumentException if a stored
            // name no longer matches a ListViewMode or SortOrder constant.
            SaleOrderState54Parcelable(
                doc = readParcelable<Parcelable>(clazz.classLoader) as SaleOrderDocument,
                error = readString(),
                dialogsVisible = DialogsVisible(parcel),
                filter = GoodsFilter(this),
                firstChangeGoodGroup = readInt() != 0,
                listViewMode = ListViewMode.valueOf(readString()!!),
                sortOrder = SortOrder.valueOf(readString()!!),
                goodsChanged = readParcelable(clazz.classLoader)!!,
                idGoodToHighlight = readString(),
                isAnketaChanged = readInt() != 0,
                positionEdit = readInt(),
                isModified = readInt() != 0
            )
        }

        /**
         * Required by Parcelable.Creator; returns an array of the requested size filled with
         * nulls.
         */
        override fun newArray(size: Int): Array<SaleOrderState54Parcelable?> {
            return arrayOfNulls(size)
        }
    }
}
