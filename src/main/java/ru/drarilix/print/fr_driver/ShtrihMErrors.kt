package ru.drarilix.print.fr_driver

/** Descriptions of the Shtrih-M driver's result codes that checkResult turns into messages. */
object ShtrihMErrors {
    val errors: Map<Int, String> = mapOf(
        -1 to "Нет связи с ККТ",
        0x16 to "Смена открыта – операция невозможна",
        0x45 to "Сумма всех типов оплаты меньше итога чека",
        0x4A to "Открыт чек – операция невозможна",
        0x4E to "Смена превысила 24 часа",
        0x55 to "Чек закрыт – операция невозможна",
        0x61 to "Смена не открыта – операция невозможна",
    )
}
