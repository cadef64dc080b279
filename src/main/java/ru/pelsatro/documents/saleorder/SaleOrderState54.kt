package ru.pelsatro.documents.saleorder

import android.os.Parcel
import android.os.Parcelable
import ru.drarilix.multiversion.documents.GoodsTableAdapter.ListViewMode
import ru.pelsatro.documents.DocumentActivityHelper.SortOrder

/**
 * State of the sale/order screen: the document, the goods filter, the open dialogs, how the goods
 * list is shown and what of it changed since it was last drawn. SaleOrderState54Parcelable (5.4)
 * and SaleOrderState55Parcelable (5.5) are the states the screens keep; copy gives a changed one
 * of the same kind.
 */
abstract class SaleOrderState54(
    open val doc: SaleOrderDocument,
    open val dialogsVisible: DialogsVisible,
    open val filter: GoodsFilter,
    open val listViewMode: ListViewMode,
    open val sortOrder: SortOrder,
    open var goodsChanged: GoodsChangeType
) {
    abstract val error: String?
    abstract val firstChangeGoodGroup: Boolean
    abstract var idGoodToHighlight: String?
    abstract var isAnketaChanged: Boolean
    abstract var positionEdit: Int
    abstract val isModified: Boolean
    /** The state came back from the saved instance state (the screen was recreated). */
    open var isRestored: Boolean = false
    /** The document's totals must be shown again. */
    open var totalChanged: Boolean = false

    open fun copy(
        doc: SaleOrderDocument = this.doc,
        error: String? = this.error,
        dialogsVisible: DialogsVisible = this.dialogsVisible,
        filter: GoodsFilter = this.filter,
        firstChangeGoodGroup: Boolean = this.firstChangeGoodGroup,
        listViewMode: ListViewMode = this.listViewMode,
        sortOrder: SortOrder = this.sortOrder,
        goodsChanged: GoodsChangeType = this.goodsChanged,
        idGoodToHighlight: String? = this.idGoodToHighlight,
        isAnketaChanged: Boolean = this.isAnketaChanged,
        positionEdit: Int = this.positionEdit,
        isModified: Boolean = this.isModified,
        isRestored: Boolean = this.isRestored,
        totalChanged: Boolean = this.totalChanged
    ): SaleOrderState54 = SaleOrderState54Parcelable(
        doc, error, dialogsVisible, filter, firstChangeGoodGroup, listViewMode, sortOrder,
        goodsChanged, idGoodToHighlight, isAnketaChanged, positionEdit, isModified
    ).also { it.isRestored = isRestored; it.totalChanged = totalChanged }

    abstract fun setAnketaChanged()
    abstract fun setGoodsChanged(goodsChanged: GoodsChangeTypeNone)
    abstract fun setIdGoodToHighlight()

    /** What of the goods list must be drawn again: nothing, all of it, or one good's row. */
    sealed class GoodsChangeType : Parcelable {
        override fun describeContents(): Int = 0
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString((this as? GoodsChangeTypeSingle)?.idGood)
        }
    }

    class GoodsChangeTypeNone : GoodsChangeType() {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GoodsChangeTypeNone> {
                override fun createFromParcel(parcel: Parcel) = GoodsChangeTypeNone().also { parcel.readString() }
                override fun newArray(size: Int) = arrayOfNulls<GoodsChangeTypeNone>(size)
            }
        }
    }

    class GoodsChangeTypeAll : GoodsChangeType() {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GoodsChangeTypeAll> {
                override fun createFromParcel(parcel: Parcel) = GoodsChangeTypeAll().also { parcel.readString() }
                override fun newArray(size: Int) = arrayOfNulls<GoodsChangeTypeAll>(size)
            }
        }
    }

    class GoodsChangeTypeSingle(val idGood: String) : GoodsChangeType() {
        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<GoodsChangeTypeSingle> {
                override fun createFromParcel(parcel: Parcel) = GoodsChangeTypeSingle(parcel.readString()!!)
                override fun newArray(size: Int) = arrayOfNulls<GoodsChangeTypeSingle>(size)
            }
        }
    }
}
