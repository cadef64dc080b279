/*
 * One Parcelable.Creator serves many parcelable types, and the classId given at construction picks
 * which type a parcel holds. Each branch reads its fields in a fixed order, which has to match the
 * order in which that type writes them, so both sides must change together. Id 0 returns the
 * current DatabaseParams. Many database-object branches take Globals.CurrentDatabase and its open
 * Database instead of reading them from the parcel, so the current database must be open before
 * restoring. newArray maps the same ids to typed arrays, and any unlisted id falls to OrderStatus
 * in both methods.
 */
package ru.drarilix.multiversion.database

import ru.drarilix.catalog.app.ShortSellerInfo
import ru.drarilix.catalog.app.ShortSellerInfoNoImage
import android.os.Parcel
import android.os.Parcelable

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Store

import ru.drarilix.catalog.app.orders.Orders
import ru.drarilix.catalog.app.profile.MySellers
import ru.drarilix.catalog.app.profile.MySellersDbState
import ru.drarilix.catalog.app.profile.PhoneScreen
import ru.drarilix.catalog.app.profile.Profile
import ru.drarilix.catalog.app.profile.Seller
import ru.drarilix.catalog.app.profile.Sellers
import ru.drarilix.catalog.app.shoppingcart.AddToShoppingCartDlg
import ru.drarilix.catalog.app.shoppingcart.ShoppingCart
import ru.drarilix.catalog.ui.controls.ParcelableSearchSuggestionsState
import ru.drarilix.catalog.ui.controls.SearchResult
import ru.drarilix.catalog.ui.controls.SuggestionItem
import ru.drarilix.multiversion.Globals
import ru.drarilix.multiversion.WayPoint
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.ClientSegment
import ru.drarilix.multiversion.dbobjects.Contract
import ru.drarilix.multiversion.dbobjects.Discount
import ru.drarilix.multiversion.dbobjects.DocReason
import ru.drarilix.multiversion.dbobjects.DocReasons
import ru.drarilix.multiversion.dbobjects.FilterGoodGroup
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.OrderStatus

import java.util.Date
import kotlinx.parcelize.parcelableCreator

import ru.drarilix.common.PaymentType

class ParcelCreator(private val classId: Int) : Parcelable.Creator<Any> {
    /**
     * The result is nullable: id 0 can give null, and so can id 15.
     */
    override fun createFromParcel(parcel: Parcel): Any? {
        return when (classId) {
            // When the file name matches, or no database is current, Globals.CurrentDatabase
            // itself is returned (possibly null). A different file name throws, so no instance is
            // ever built for a database other than the current one.
            0 -> {
                val fileName = parcel.readString()
                if (fileName == null) {
                    null
                } else {
                    val cdb = Globals.CurrentDatabase
                    if (cdb == null || fileName == cdb.fileName)
                        cdb
                    else
                        throw RuntimeException("Попытка восстановления объекта из другой базы данных")
                }
            }
            // A count, then that many DocReasonAndStatus records.
            1 -> Orders.State(Array(parcel.readInt()) { Orders.DocReasonAndStatus.CREATOR.createFromParcel(parcel) })
            // An optional string, then a count and that many name and state pairs.
            2 -> MySellers.State(parcel.readString(), mutableMapOf<String, MySellersDbState>().apply { repeat(parcel.readInt()) { put(parcel.readString()!!, MySellersDbState.CREATOR.createFromParcel(parcel)) } })
            3 -> MySellersDbState(parcel.readParcelable(MySellersDbState::class.java.classLoader), parcel.readInt()!=0, parcel.readInt()!=0, parcel.readString(), parcel.readString())
            4 -> PhoneScreen.State((parcel.readString() ?: ""))
            // The icon is not in the parcel; Icons.Filled.Store is always supplied.
            5 -> Profile.State((parcel.readString() ?: ""), (parcel.readString() ?: ""), parcel.readInt()!=0, (parcel.readString() ?: ""), (parcel.readString() ?: ""), Icons.Filled.Store)
            // An int flag of 0 means the seller info is absent, and only a nonzero flag makes the
            // nested parcelable be read. The Throwable comes back through readSerializable.
            6 -> Seller.State(if (parcel.readInt() == 0) null else parcelableCreator<ShortSellerInfo>().createFromParcel(parcel), parcel.readInt() != 0, parcel.readSerializable() as Throwable?, parcel.readInt() != 0)
            // Each list is a presence flag, then a count, then the items. A flag of 0 skips the
            // count as well.
            7 -> Sellers.State(
                if (parcel.readInt() == 0) null else Array(parcel.readInt()) { parcelableCreator<ShortSellerInfoNoImage>().createFromParcel(parcel) },
                if (parcel.readInt() == 0) null else Array(parcel.readInt()) { parcelableCreator<ShortSellerInfoNoImage>().createFromParcel(parcel) },
                parcel.readString(),
                parcel.readSerializable() as Throwable?,
                parcel.readInt() != 0, parcel.readInt() != 0
            )
            8 -> AddToShoppingCartDlg.State(parcel.readParcelable(AddToShoppingCartDlg.State::class.java.classLoader), parcel.readDouble())
            9 -> ShoppingCart.State(parcel.readInt() != 0, parcel.readString(), parcel.readInt() != 0, parcel.readString(), parcel.readString(), parcel.readInt() != 0, parcel.readInt() != 0, parcel.readInt() != 0)
            // The suggestions are a count followed by that many serialized pairs.
            10 -> ParcelableSearchSuggestionsState(parcel.readFloat(), parcel.readFloat(), parcel.readInt(), parcel.readInt() != 0, Array(parcel.readInt()) { parcel.readSerializable() as Pair<String, Int> })
            11 -> SearchResult(parcel.readString(), parcel.readParcelable(SearchResult::class.java.classLoader))
            12 -> SuggestionItem((parcel.readString() ?: ""), (parcel.readString() ?: ""))
            // Only the strings and coordinates come from the parcel; both database references are
            // the current ones.
            13 -> WayPoint(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString() ?: "", parcel.readDouble(), parcel.readDouble())
            // A tag int picks the kind: 0 is Countable with a quantity, 1 is Many with a quantity,
            // and 2 is Uncountable. An unknown tag gives Countable(0.0) and reads nothing more.
            14 -> when (parcel.readInt()) {
                0 -> Countable(parcel.readDouble())
                1 -> Many(parcel.readDouble())
                2 -> Uncountable()
                else -> Countable(0.0)
            }
            // Only the table name is parcelled. The Table object is looked up in the current
            // metadata, and an unknown name gives null.
            15 -> Globals.CurrentDatabase!!.metadata!!.Tables[parcel.readString() ?: ""]
            16 -> Client(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!).apply { readObjFromParcel(parcel) }
            // Every string is read with !!, so a null string in the parcel throws; the ints and
            // doubles follow at fixed positions.
            17 -> Client.InternalProps(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readString()!!, parcel.readInt()!=0, parcel.readInt()!=0, parcel.readInt()!=0, parcel.readDouble(), parcel.readDouble())
            // The optional Int is read with readValue, so a null survives the round trip.
            18 -> ClientSegment(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, parcel.readString() ?: "", parcel.readString() ?: "", parcel.readValue(Int::class.java.classLoader) as Int?)
            19 -> Contract(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!).apply { readObjFromParcel(parcel) }
            // The empty strings passed to the constructor are overwritten by the parcelled Id and
            // Descr.
            20 -> Discount(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, "", "").apply {
                Id = parcel.readString() ?: ""
                Descr = parcel.readString() ?: ""
            }
            21 -> DocReason(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!).apply { readObjFromParcel(parcel) }
            // The date is read as a Serializable and the payment type as a Parcelable; a null in
            // either throws here.
            22 -> DocReason.InternalProps(parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readDouble(), parcel.readDouble(), parcel.readSerializable() as Date, parcel.readString()!!, parcel.readInt(), parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt(), parcel.readParcelable<PaymentType>(PaymentType::class.java.classLoader)!!, parcel.readString()!!, parcel.readString()!!, parcel.readInt() != 0)
            // The base fields come from readObjFromParcel, then the nested reasons as a typed
            // array.
            23 -> DocReasons(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!).apply {
                readObjFromParcel(parcel)
                docReasons = parcel.createTypedArray(DocReason.CREATOR)!!
            }
            // A flag of 0 means no group; the text filter is read either way.
            24 -> FilterGoodGroup(if (parcel.readInt() == 0) null else GoodGroup.CREATOR.createFromParcel(parcel), parcel.readString())
            25 -> Firm(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!).apply { Id = parcel.readString() ?: ""; Descr = parcel.readString() ?: "" }
            26 -> Good(parcel)
            // The parcel holds only Id and Descr. Sort order and item count are set to -1 and the
            // parent to empty, and the 3 passed to the constructor is kept as given.
            27 -> GoodGroup(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, 3).apply { _sort = -1; items = -1; idParent = ""; Id = parcel.readString()!!; Descr = parcel.readString()!! }
            // The first int goes to the constructor. _goodId, _code and _barcode are cleared first
            // and then overwritten from the parcel.
            28 -> GoodUnit(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!, parcel.readInt()).apply {
                _goodId = ""
                _code = ""
                _barcode = ""
                _goodId = parcel.readString() ?: ""
                Id = parcel.readString() ?: ""
                Descr = parcel.readString() ?: ""
                _coef = parcel.readDouble()
                _weight = parcel.readDouble()
                _type = parcel.readInt()
                _code = parcel.readString() ?: ""
                _barcode = parcel.readString() ?: ""
            }
            else -> OrderStatus(Globals.CurrentDatabase!!, Globals.CurrentDatabase!!.Database!!).apply { readObjFromParcel(parcel) }
        }
    }

    /**
     * The ids match createFromParcel. Id 14 gives a GoodRest array because that branch returns one
     * of three types, and id 15 gives a Metadata.Table array.
     */
    override fun newArray(size: Int): Array<out Any?> {
        return when (classId) {
            0 -> arrayOfNulls<DatabaseParams>(size)
            1 -> arrayOfNulls<Orders.State>(size)
            2 -> arrayOfNulls<MySellers.State>(size)
            3 -> arrayOfNulls<MySellersDbState>(size)
            4 -> arrayOfNulls<PhoneScreen.State>(size)
            5 -> arrayOfNulls<Profile.State>(size)
            6 -> arrayOfNulls<Seller.State>(size)
            7 -> arrayOfNulls<Sellers.State>(size)
            8 -> arrayOfNulls<AddToShoppingCartDlg.State>(size)
            9 -> arrayOfNulls<ShoppingCart.State>(size)
            10 -> arrayOfNulls<ParcelableSearchSuggestionsState>(size)
            11 -> arrayOfNulls<SearchResult>(size)
            12 -> arrayOfNulls<SuggestionItem>(size)
            13 -> arrayOfNulls<WayPoint>(size)
            14 -> arrayOfNulls<GoodRest>(size)
            15 -> arrayOfNulls<Metadata.Table>(size)
            16 -> arrayOfNulls<Client>(size)
            17 -> arrayOfNulls<Client.InternalProps>(size)
            18 -> arrayOfNulls<ClientSegment>(size)
            19 -> arrayOfNulls<Contract>(size)
            20 -> arrayOfNulls<Discount>(size)
            21 -> arrayOfNulls<DocReason>(size)
            22 -> arrayOfNulls<DocReason.InternalProps>(size)
            23 -> arrayOfNulls<DocReasons>(size)
            24 -> arrayOfNulls<FilterGoodGroup>(size)
            25 -> arrayOfNulls<Firm>(size)
            26 -> arrayOfNulls<Good>(size)
            27 -> arrayOfNulls<GoodGroup>(size)
            28 -> arrayOfNulls<GoodUnit>(size)
            else -> arrayOfNulls<OrderStatus>(size)
        }
    }
}
