package ru.drarilix.catalog.app.catalog

import ru.drarilix.catalog.search.GoodGroupSearchDocument
import ru.drarilix.catalog.search.SearchController
import ru.drarilix.catalog.ui.controls.SearchResult
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Creates a new SearchController from the context on every call.
 */
internal suspend fun DrariLixContext.goodsSuggestions(finilizedFilterQuery: String) =
    goodsSuggestionsProvider(this, SearchController(this.context), finilizedFilterQuery)

/**
 * The goods and good groups the search index finds for [query] (groups share the goods' namespace): the name the
 * suggestions list shows, the property "descr" of both kinds of document, and the Good or GoodGroup a chosen one opens.
 * The index is the one of the seller loaded or made current last: only what the current seller's database holds, by id and name, is kept.
 */
suspend fun goodsSuggestionsProvider(context: DrariLixContext, searchController: SearchController, query: String): List<SearchResult> =
    searchController.searchGoods(query).map { it.genericDocument }.mapNotNull {
        (if (it.schemaType == GoodGroupSearchDocument::class.simpleName) GoodGroup.load(it.id, context) else Good.load(it.id, context))
            .takeIf { item -> item.Descr == it.getPropertyString("descr") }?.let { item -> SearchResult(item.Descr, item) }
    }
