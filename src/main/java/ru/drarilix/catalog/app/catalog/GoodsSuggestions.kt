package ru.drarilix.catalog.app.catalog

import ru.drarilix.catalog.search.SearchController
import ru.drarilix.catalog.ui.controls.SearchResult
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Creates a new SearchController from the context on every call.
 */
internal suspend fun DrariLixContext.goodsSuggestions(finilizedFilterQuery: String) =
    goodsSuggestionsProvider(this, SearchController(this.context), finilizedFilterQuery)

/**
 * The goods and good groups the search index finds for [query] (groups share the goods' namespace), as the texts the
 * suggestions list shows: their names, the property "descr" of both kinds of document.
 */
suspend fun goodsSuggestionsProvider(context: DrariLixContext, searchController: SearchController, query: String): List<SearchResult> =
    searchController.searchGoods(query).map { SearchResult(it.genericDocument.getPropertyString("descr"), null) }
