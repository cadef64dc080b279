package ru.pelsatro.documents.orderitem


import com.huawei.hms.push.r
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import ru.drarilix.multiversion.database.GoodRest
import ru.drarilix.multiversion.dbobjects.Firm
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodUnit
import ru.drarilix.multiversion.dbobjects.Storage
import ru.drarilix.multiversion.documents.DrariLixContext

/** Внутренние функции OrderItemUi
 *
 */
abstract class OrderItemUtils {


    companion object {
        data class LabelScanResult(
            val labelAccepted: Boolean,
            val msg: String?,
            val isCompleted: Boolean,
        )

        @Composable
        fun PresenceUpdater(
            contextDrariLix: DrariLixContext, // Контекст мобис
            idDoc: String, // Товарный документ
            firm: Firm?, // Фирма
            storage: Storage?, // Склад
            isStorageInTable: Boolean, // Хранить склад в dt_документов
            good: Good, // Текущий товар
            timestamp: Long, // для обновления остатков
            onChanged: (presence: GoodRest) -> Unit // Остатки изменены
        ) {
            /**
             * Rests reload only when timestamp changes. A new good, storage or firm alone does not
             * restart the query, so callers must also change timestamp.
             */
            LaunchedEffect(timestamp) {
                contextDrariLix.dbModel.getRest(
                    good,
                    storage,
                    if (r.isUseFirmInRests(contextDrariLix.db)) firm else null,
                    idDoc,
                    isStorageInTable
                ).run {
                    // If a newer timestamp cancels this fetch first, that fetch never reports.
                    onChanged(this)
                }
            }
        }

        private val reInvalidCount by lazy { Regex("^0+([1-9]+)|[^\\d]") }

        /** Проверка корректности ввода количества
         *
         */
        @Composable
        fun ErrorChecker(
            good: Good,
            unit: GoodUnit,
            strCount: String?,
            count: Double?,
            strBonus: String?,
            bonus: Double?,
            strClientRest: String?,
            strClientFacing: String?,
            strPrice: String?,
            presence: GoodRest,
            isCheckPresence: Boolean,
            onError: (
                errorMsg: String,
                good: Good,
                unit: GoodUnit,
                bonus: Double?,
                isGoto: Boolean
            ) -> Unit,
        ) {
            // Only the entered strings restart the check. Changes to count, bonus, presence or
            // isCheckPresence alone do not rerun it.
            LaunchedEffect(strCount, strBonus, strClientRest, strClientFacing, strPrice) {
                if (isCheckPresence && count != null &&
                    presence.presence < count * unit.effectivity.toDouble() + (bonus ?: 0.00)
                )
                    onError(
                        "Не достаточно остатков, укажите кол-во бонусом",
                        good, unit, bonus, false
                    )
            }
        }
    }
}
