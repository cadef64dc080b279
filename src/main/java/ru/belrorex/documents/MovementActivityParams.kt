package ru.belrorex.documents

import ru.drarilix.common.MessageException
import ru.pelsatro.dbwidgets.GoodsSuggestionProvider54

/**
 * Goods search-suggestion parameters of a document screen that keep no price type of their own
 * (the suggestions show the default price): MovementActivity's AnketaParamListener. getParam gives
 * the selection arguments for a query and whether they were changed.
 */
abstract class ArrayToCursorParamListener : GoodsSuggestionProvider54.ProviderParams {
    @Throws(MessageException::class)
    abstract fun getParam(columns: Array<String?>?, selection: String?, selectionArgs: Array<String?>?): Pair<Array<String?>?, Boolean?>

    override fun getPriceType(): String = ""
}
