package ru.drarilix.catalog.app.catalog

import ru.drarilix.catalog.search.SearchController
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * Creates a new SearchController from the context on every call.
 */
internal suspend fun DrariLixContext.goodsSuggestions(finilizedFilterQuery: String) =
    goodsSuggestionsProvider(this, SearchController(this.context), finilizedFilterQuery)
