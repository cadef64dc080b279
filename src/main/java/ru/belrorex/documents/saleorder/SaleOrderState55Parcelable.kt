/*
 * Holds the sale order screen's state as a Parcelable subclass of SaleOrderState54, adding the
 * storage of the last edit and the current tab index. writeToParcel writes the document's class
 * name and then each field in a fixed order, and CREATOR reads them back in exactly that order.
 * Because of this, any field change must be made in both places. copy makes a new instance with
 * the given values and keeps this instance's storageLastEdit and idxCurrentTab. The reset methods
 * clear one-shot signals after the screen has handled them.
 */
package ru.belrorex.documents.saleorder

import android.os.Parcel
import android.os.Parcelable

import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.GoodsTableAdapter
import ru.pelsatro.documents.DocumentActivityHelper
import ru.pelsatro.documents.saleorder.DialogsVisible
import ru.pelsatro.documents.saleorder.GoodsFilter
import ru.pelsatro.documents.saleorder.SaleOrderState54
import ru.pelsatro.documents.saleorder.SaleOrderState54.GoodsChangeType
import ru.pelsatro.documents.saleorder.SaleOrderState54.GoodsChangeTypeAll
import ru.pelsatro.documents.saleorder.SaleOrderState54.GoodsChangeTypeNone

/**
 * данные заказа
 * @property goodsChanged сколько товаров изменилось в документе
 */
class SaleOrderState55Parcelable(
        override val doc: SaleOrderDocument,
        override val error: String?,
        override val dialogsVisible: DialogsVisible,
        override val filter: GoodsFilter,
        override val firstChangeGoodGroup: Boolean,
        /** склад последнего редактирования документа */
        val storageLastEdit: Storage?,
        override val listViewMode: GoodsTableAdapter.ListViewMode,
        override val sortOrder: DocumentActivityHelper.SortOrder,
        /** сколько товаров изменилось в документе */
        override var goodsChanged: GoodsChangeType,
        /** какой товар надо нарисовать красным (!=null); или нет такого (==null) */
        override var idGoodToHighlight: String?,
        /** требуется перечитать анкету */
        override var isAnketaChanged: Boolean,
        /** позиция (индекс) табличной части для подсветки измененной строки после редактирования */
        override var positionEdit: Int,
        override val isModified: Boolean,
        val idxCurrentTab: Int
): SaleOrderState54(doc, dialogsVisible, filter, listViewMode, sortOrder,
        goodsChanged), Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The class name goes before the document, so the reader can load it with that class's
        // class loader; the document must implement Parcelable or the next cast fails.
        out.writeString(doc::class.java.name)
        out.writeParcelable(this.doc as Parcelable, 0)
        out.writeString(error)
        out.writeParcelable(dialogsVisible, flags)
        out.writeParcelable(filter, flags)
        // Booleans are stored as 1 or 0 and read back as "not 0".
        out.writeInt(if (firstChangeGoodGroup) 1 else 0)
        out.writeParcelable(storageLastEdit, flags)
        // Enums are stored by constant name and read back with valueOf, so renaming a constant
        // makes parcels written earlier fail to load.
        out.writeString(listViewMode.name)
        out.writeString(sortOrder.name)
        out.writeParcelable(goodsChanged, flags)
        out.writeString(idGoodToHighlight)
        out.writeInt(if (isAnketaChanged) 1 else 0)
        out.writeInt(positionEdit)
        out.writeInt(if (isModified) 1 else 0)
        out.writeInt(idxCurrentTab)
    }

    /**
     * Builds a new state with no error, first group change pending, list view, default sort, no
     * highlighted good, the questionnaire marked for re-reading, no edited row (-1) and the first
     * tab.
     */
    constructor(doc: SaleOrderDocument, dialogsVisible: DialogsVisible, filter: GoodsFilter,
                goodsChanged: GoodsChangeTypeAll, isModified: Boolean):
            this(doc, null, dialogsVisible, filter, true, null, GoodsTableAdapter.ListViewMode.List,
                    DocumentActivityHelper.SortOrder.Default, goodsChanged, null, true, -1,
                    isModified, 0)

    /**
     * storageLastEdit and idxCurrentTab are not parameters and are copied from this instance;
     * isRestored and totalChanged are not constructor arguments, so they are set on the result
     * afterwards.
     */
    override fun copy(doc: ru.pelsatro.documents.saleorder.SaleOrderDocument, error: String?,
                      dialogsVisible: DialogsVisible,
                      filter: GoodsFilter, firstChangeGoodGroup: Boolean,
                      listViewMode: GoodsTableAdapter.ListViewMode,
                      sortOrder: DocumentActivityHelper.SortOrder, goodsChanged: GoodsChangeType,
                      idGoodToHighlight: String?, isAnketaChanged: Boolean, positionEdit: Int,
                      isModified: Boolean, isRestored: Boolean, totalChanged: Boolean) =
        SaleOrderState55Parcelable(doc as SaleOrderDocument, error, dialogsVisible, filter, firstChangeGoodGroup,
            storageLastEdit, listViewMode, sortOrder, goodsChanged, idGoodToHighlight,
            isAnketaChanged, positionEdit, isModified, idxCurrentTab).also { it.isRestored = isRestored; it.totalChanged = totalChanged }

    override fun setAnketaChanged() {
        // Sets the flag to false, so the request to re-read the questionnaire is consumed.
        isAnketaChanged = false
    }

    /** сброс сигнала об изменении товаров */
    override fun setGoodsChanged(goodsChanged: GoodsChangeTypeNone) {
        this.goodsChanged = goodsChanged
    }

    override fun setIdGoodToHighlight() {
        // Clears the highlight target, so no good stays painted red.
        idGoodToHighlight = null
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SaleOrderState55Parcelable> {
            override fun createFromParcel(parcel: Parcel): SaleOrderState55Parcelable {
                // перед документом записано имя его класса
                val docClass = Class.forName(parcel.readString()!!)
                val doc = parcel.readParcelable<Parcelable>(docClass.classLoader) as SaleOrderDocument
                // The arguments follow the write order field by field; only error, storageLastEdit
                // and idGoodToHighlight may be null, and the other parcelables are asserted
                // non-null.
                return SaleOrderState55Parcelable(
                        doc,
                        parcel.readString(),
                        parcel.readParcelable<DialogsVisible>(DialogsVisible::class.java.classLoader)!!,
                        parcel.readParcelable<GoodsFilter>(GoodsFilter::class.java.classLoader)!!,
                        parcel.readInt() != 0,
                        parcel.readParcelable<Storage>(Storage::class.java.classLoader),
                        GoodsTableAdapter.ListViewMode.valueOf(parcel.readString()!!),
                        DocumentActivityHelper.SortOrder.valueOf(parcel.readString()!!),
                        parcel.readParcelable<GoodsChangeType>(GoodsChangeType::class.java.classLoader)!!,
                        parcel.readString(),
                        parcel.readInt() != 0,
                        parcel.readInt(),
                        parcel.readInt() != 0,
                        parcel.readInt())
            }

            override fun newArray(size: Int): Array<SaleOrderState55Parcelable?> = arrayOfNulls(size)
        }
    }
}
