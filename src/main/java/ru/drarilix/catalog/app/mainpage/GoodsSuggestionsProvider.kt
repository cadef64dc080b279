/*
 * Adapts a DrariLixContext into a suspend function of a query string: each call builds a new
 * SearchController from the context's context and returns whatever a.goodsSuggestionsProvider
 * gives for the context, controller and query.
 */
package ru.drarilix.catalog.app.mainpage

import com.huawei.hms.push.a

import ru.drarilix.catalog.search.SearchController
import ru.drarilix.multiversion.documents.DrariLixContext

class GoodsSuggestionsProvider(
    private val contextDrariLix: DrariLixContext
) : suspend (String) -> Any? {
    override suspend fun invoke(query: String): Any? {
        val mSContext = contextDrariLix
        val context = SearchController(mSContext.context)
        return a.goodsSuggestionsProvider(
            contextDrariLix,
            context,
            query
        )
    }
}
