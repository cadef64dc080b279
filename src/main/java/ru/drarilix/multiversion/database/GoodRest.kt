package ru.drarilix.multiversion.database

import android.os.Parcel
import android.os.Parcelable

/**
 * The rest of a good: Countable (an amount), Many (an amount shown as "many") or Uncountable (no
 * amount). Parcelled as a tag (0, 1, 2) and the amount, read back by ParcelCreator(14).
 */
abstract class GoodRest : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        when (this) {
            is Countable -> { dest.writeInt(0); dest.writeDouble(rest) }
            is Many -> { dest.writeInt(1); dest.writeDouble(rest) }
            else -> dest.writeInt(2)
        }
    }

    /** True when a counted rest is below need; Many and Uncountable never are. */
    fun insufficient(need: Double): Boolean = this is Countable && rest < need

    /** This rest and other added up, as sum does. */
    operator fun plus(other: GoodRest): GoodRest = sum(listOf(this, other))

    companion object {
        @Suppress("UNCHECKED_CAST")
        @JvmField
        val CREATOR: Parcelable.Creator<GoodRest> = ParcelCreator(14) as Parcelable.Creator<GoodRest>

        /**
         * The rests added up: Many if any of them is Many, Uncountable if all of them are,
         * else Countable (Countable(0.0) for none).
         */
        @JvmStatic
        fun sum(rests: Collection<GoodRest?>): GoodRest {
            var total = 0.0
            var many = false
            var counted = rests.isEmpty()
            for (r in rests) when (r) {
                is Countable -> { total += r.rest; counted = true }
                is Many -> { total += r.rest; many = true }
                else -> {}
            }
            return if (many) Many(total) else if (counted) Countable(total) else Uncountable()
        }
    }
}
