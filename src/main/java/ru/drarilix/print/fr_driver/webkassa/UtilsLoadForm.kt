package ru.drarilix.print.fr_driver.webkassa

import android.content.Context

/**
 * Выполняет запрос к базе данных, извлекает из ответа шаблон печатной формы соответствующей
 * заданному типу.
 *
 * @param type тип печатной формы
 *
 * @return шаблон печатной формы
 */
suspend fun loadForm(type: String, context: Context): String {
        // The row is chosen by a Name built from type, with one row per form type.
        val data = database.select(
            TABLE_sv_form,
            projection = arrayOf(COL_VF_TEMPLATE),
            selection = "Name = '%{form_wk_$type}'"
        )
        // If getCharSource returns null, the empty fallback is read instead of throwing.
        return (data.getCharSource("Template") ?: "").read()
    }
