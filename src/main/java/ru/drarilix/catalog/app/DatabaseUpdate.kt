/*
 * Holds a snapshot of a database update as the State data class, which can be written to an
 * Android Parcel and rebuilt from one. writeToParcel and CREATOR.createFromParcel must use the
 * same field order: the two booleans as ints, then the float, then the two strings.
 */
package ru.drarilix.catalog.app

import android.os.Parcel
import android.os.Parcelable

class DatabaseUpdate {

    /**
     * Состояние процесса обновления БД
     */
    data class State(
        val isStarted: Boolean,  // Обновление началось?
        val isCompleted: Boolean,  // Обновление завершилось?
        val progress: Float,  // Прогресс обновления
        val msgFullLoad: String,  // Сообщение о полной загрузке
        val error: String?,  // Ошибка
    ): Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            // Booleans are stored as 1 or 0, and the reader treats any nonzero int as true.
            out.writeInt(if (isStarted) 1 else 0)
            out.writeInt(if (isCompleted) 1 else 0)
            out.writeFloat(progress)
            out.writeString(msgFullLoad)
            out.writeString(error)
        }

        companion object CREATOR : Parcelable.Creator<State> {
            override fun createFromParcel(parcel: Parcel): State {
                // Reads in exactly the order the fields were written. msgFullLoad is forced
                // non-null with !!, so a null string in that slot throws NullPointerException,
                // while error may come back null.
                return State(
                    parcel.readInt() != 0,
                    parcel.readInt() != 0,
                    parcel.readFloat(),
                    parcel.readString()!!,
                    parcel.readString()
                )
            }

            override fun newArray(size: Int): Array<State?> {
                return arrayOfNulls(size)
            }
        }
    }
}
