/*
 * Keeps an on-device AppSearch index of a catalog's goods, good groups and sellers, and answers
 * keyword searches from it. All work goes through the one session in appSearchSession: initSession
 * opens it, the clear, index and search calls use it, and closeSession releases it. updateSellers,
 * updateSearchIndexes and both searches each open and close their own session. A goods rebuild
 * reads every good and group from the seller's database through the DbModel extensions below,
 * clears the goods namespace, writes documents in flushed batches and reports progress to an
 * optional receiver. Writes depend on initSchema having registered the three document classes.
 */
package ru.drarilix.catalog.search

import ru.drarilix.catalog.app.ShortSellerInfoNoImage
import android.content.Context
import android.os.Build
import androidx.appsearch.app.GenericDocument
import androidx.appsearch.app.PutDocumentsRequest
import androidx.appsearch.app.SearchResult
import androidx.appsearch.app.SearchSpec
import androidx.appsearch.app.SetSchemaRequest
import androidx.appsearch.localstorage.LocalStorage
import androidx.appsearch.localstorage.SearchSessionImpl
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.database.DbModel

class SearchController(val context: Context) {

    companion object {
        private const val CATALOG_DATABASE_NAME = "catalog"
        /**
         * Besides sizing each put, this sets how many progress steps indexGoods reports.
         */
        private const val SINGLE_BATCH_SIZE = 1000
        private const val SEARCH_SNIPPETS_COUNT = 10
        private const val GOODS_NAMESPACE = "goods"
        private const val SELLERS_NAMESPACE = "sellers"
        /** One rebuild of the goods' index at a time: a load's or update's and a seller switch's clear none of each other's goods. */
        private val indexRebuild = Mutex()

        /** Sets the schema of the catalog's search documents (goods, good groups, sellers). */
        suspend fun initSchema(context: Context) {
            with(SearchController(context)) {
                initSession()
                // Force override lets a schema that doesn't match the stored one replace it, even
                // if stored documents have to be dropped.
                appSearchSession.setSchemaAsync(
                    SetSchemaRequest.Builder()
                        .addDocumentClasses(GoodSearchDocument::class.java, GoodGroupSearchDocument::class.java, SellerSearchDocument::class.java)
                        .setForceOverride(true)
                        .build()
                ).await()
                closeSession()
            }
        }
    }

    /**
     * Reading this before initSession has run throws UninitializedPropertyAccessException, so
     * clear, index and search calls need a session opened first.
     */
    lateinit var appSearchSession: SearchSessionImpl
    suspend fun initSession() {
        appSearchSession = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            LocalStorage.createSearchSession(
                LocalStorage.SearchContext.Builder(context, CATALOG_DATABASE_NAME).build()
            ).await() as SearchSessionImpl
        } else {
            LocalStorage.createSearchSession(
                LocalStorage.SearchContext.Builder(context, CATALOG_DATABASE_NAME).build()
            ).await() as SearchSessionImpl
        }
    }
    /**
     * Good groups are written to the goods namespace too, so this filter also covers them.
     */
    suspend fun clearGoods() {
        val searchSpec = SearchSpec.Builder()
            .addFilterNamespaces(GOODS_NAMESPACE)
            .build()
        appSearchSession.removeAsync("", searchSpec).await()
        appSearchSession.requestFlushAsync().await()
    }
    suspend fun clearSellers() {
        val searchSpec = SearchSpec.Builder()
            .addFilterNamespaces(SELLERS_NAMESPACE)
            .build()
        appSearchSession.removeAsync("", searchSpec).await()
        appSearchSession.requestFlushAsync().await()
    }
    suspend fun indexGoods(allGoods: Sequence<Good>, recordsCount: Int,
                           progressInterval: ClosedRange<Float>, progressReceiver: IDataExchangeActivity?) {
        progressReceiver?.setProgress(progressInterval.start)
        // The range is split by the number of whole batches, at least one. For example, an
        // interval of 0.2..0.8 with 2500 goods gives 2500 / 1000 = 2, so each step is 0.3.
        val progressIncrement = (progressInterval.endInclusive - progressInterval.start) /
                ( (recordsCount / SINGLE_BATCH_SIZE).coerceAtLeast(1).toFloat() )
        // Goods are written in batches, progress is reported after each flushed batch
        allGoods.asIterable().map {
            // Mapping an Iterable builds a list of every good's document before chunked splits it.
            // Descr is kept as given next to lowercased copies, which are what lowercased keywords
            // match.
            GoodSearchDocument(
                namespace = GOODS_NAMESPACE,
                id = it.Id,
                score = 0,
                descr = it.Descr,
                descrLowercase = it.Descr.lowercase(),
                fullName = it.internalProps.fullName.lowercase(),
                longDescr = it.internalProps.longDescr.lowercase(),
                extra = it.internalProps.extra.lowercase(),
            )
        }.chunked(SINGLE_BATCH_SIZE).forEachIndexed { batch, documentBatch ->
            appSearchSession.putAsync(
                PutDocumentsRequest.Builder()
                    .addGenericDocuments(
                        documentBatch.map { appSearchDocument ->
                            GenericDocument.fromDocumentClass(appSearchDocument)
                        }
                    ).build()
            ).await()
            // The flush after each batch makes that batch durable before its progress is shown.
            appSearchSession.requestFlushAsync().await()
            // The value is computed from the batch index before adding, so with the example above
            // the three batches report 0.2, 0.5 and 0.8. The cap stops later batches from passing
            // the end when rounding down left fewer steps than batches.
            progressReceiver?.setProgress(
                       (progressIncrement * batch + progressInterval.start)
                                .coerceAtMost(progressInterval.endInclusive)
            )
        }
        // With no goods no batch runs, so progress goes straight from the start to the end here.
        progressReceiver?.setProgress(progressInterval.endInclusive)
    }

    /**
     * All groups go into one put and one flush, with no batching.
     */
    suspend fun indexGoodGroups(goodGroups: Sequence<GoodGroup>){
        goodGroups.map {
            GoodGroupSearchDocument(
                namespace = GOODS_NAMESPACE,
                id = it.Id,
                score = 0,
                descr = it.Descr,
                descrLowercase = it.Descr.lowercase()
            )
        }.toList().let { listOfDocuments ->
            appSearchSession.putAsync(
                PutDocumentsRequest.Builder()
                    .addGenericDocuments(
                        listOfDocuments.map { appSearchDocument ->
                            GenericDocument.fromDocumentClass(appSearchDocument)
                        }
                    ).build()
            ).await()
            appSearchSession.requestFlushAsync().await()
        }
    }

    /**
     * The name is stored as given and lowercased, while the other text fields are stored
     * lowercased only.
     */
    suspend fun indexSellers(shortInfo: Array<ShortSellerInfoNoImage>){
        shortInfo.map {
            SellerSearchDocument(
                namespace = SELLERS_NAMESPACE,
                id = it.id,
                score = 0,
                name = it.name,
                nameLowercase = it.name.lowercase(),
                descr = it.descr.lowercase(),
                address = it.address.lowercase(),
                site = it.site.lowercase(),
            )
        }.toList().let { listOfDocuments ->
            appSearchSession.putAsync(
                PutDocumentsRequest.Builder()
                    .addGenericDocuments(
                        listOfDocuments.map { appSearchDocument ->
                            GenericDocument.fromDocumentClass(appSearchDocument)
                        }
                    ).build()
            ).await()
            appSearchSession.requestFlushAsync().await()
        }
    }

    fun closeSession() {
        appSearchSession.close()
    }

    /**
     * The sellers namespace is emptied first, so afterwards the index holds only the sellers in
     * data.
     */
    suspend fun updateSellers(data: Array<ShortSellerInfoNoImage>) {
        initSession()
        clearSellers()
        indexSellers(data)
        closeSession()
    }

    suspend fun searchGoods(keyWords: String): List<SearchResult> {
        initSession()
        val searchSpec = SearchSpec.Builder()
            .addFilterNamespaces("goods")
            .setRankingStrategy(SearchSpec.RANKING_STRATEGY_RELEVANCE_SCORE)
            .setSnippetCount(SEARCH_SNIPPETS_COUNT)
            .build()
        val searchResults = appSearchSession.search(keyWords.lowercase(), searchSpec)
        // Only the first page of results is returned. use closes the results even if awaiting the
        // page throws.
        val page = searchResults.use { it.nextPageAsync.await() }
        closeSession()
        return page
    }
    suspend fun searchSellers(keyWords: String): List<SearchResult> {
        initSession()
        val searchSpec = SearchSpec.Builder()
            .addFilterNamespaces(SELLERS_NAMESPACE)
            .setRankingStrategy(SearchSpec.RANKING_STRATEGY_RELEVANCE_SCORE)
            .setSnippetCount(SEARCH_SNIPPETS_COUNT)
            .build()
        val searchResults = appSearchSession.search(keyWords.lowercase(), searchSpec)
        val page = searchResults.use { it.nextPageAsync.await() }
        closeSession()
        return page
    }

    /**
     * Holding the shared lock means a second rebuild waits until this one has cleared, written and
     * closed its session.
     */
    suspend fun updateSearchIndexes(dbContext: DrariLixContext,
                                    progressInterval: ClosedFloatingPointRange<Float>, progressReceiver: IDataExchangeActivity?) = indexRebuild.withLock {
        initSession()
        clearGoods()
        // The count only sets the progress step size; the goods themselves come from the walked
        // sequence.
        val goodCount = dbContext.dbModel.goodCount
        indexGoods(dbContext.dbModel.allGoods, goodCount, progressInterval, progressReceiver)
        indexGoodGroups(dbContext.dbModel.allGoodGroups)
        closeSession()
    }
}

/** Waits for the future without blocking the thread (WorkManager's await takes Operations only). */
private suspend fun <T> ListenableFuture<T>.await(): T = suspendCancellableCoroutine { cont ->
    addListener({
        // get() cannot block here because the listener runs only once the future is done. A
        // failure's cause is passed on so callers see the underlying error rather than its
        // wrapper.
        runCatching { get() }.onSuccess { cont.resume(it) }.onFailure { cont.resumeWithException(it.cause ?: it) }
    }, Runnable::run)
    // Cancelling the coroutine cancels the future without interrupting work that is already
    // running.
    cont.invokeOnCancellation { cancel(false) }
}

/** The number of goods in the seller's database. */
val DbModel.goodCount: Int
    get() = contextDrariLix.db.rawQuery("SELECT COUNT(*) FROM Goods", null).use { if (it.moveToNext()) it.getInt(0) else 0 }

/** Every good of the seller's database, read one by one as the sequence is walked. */
val DbModel.allGoods: Sequence<Good>
    get() = ids("SELECT ID FROM Goods").map { Good.load(it, contextDrariLix) }

/** Every good group of the seller's database. */
val DbModel.allGoodGroups: Sequence<GoodGroup>
    get() = ids("SELECT ID FROM GoodGroups").map { GoodGroup.load(it, contextDrariLix) }

/**
 * toList reads every ID while the cursor is still open, because use closes it before the sequence
 * is walked. Only the per-item load that callers map over stays lazy.
 */
private fun DbModel.ids(sql: String): Sequence<String> =
    contextDrariLix.db.rawQuery(sql, null).use { c -> generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList() }.asSequence()
