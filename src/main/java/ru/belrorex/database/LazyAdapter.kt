/*
 * Serves Parcelable items by index from pages of pageSize items that are fetched on demand.
 * getItem reads the current State and finds the page holding the index and its two neighbours. If
 * any of them are missing and no load is running, it sets isLoading and launches an IO coroutine
 * that calls getChunk for each missing page, then posts the new State back through the scope.
 * getChunk walks forward through load calls, passing each page's lastKey into the next call, and
 * stores pages and start keys in State's shared map and LRU cache. getItem returns null until the
 * page is cached.
 */
package ru.belrorex.database

import android.os.Parcel
import android.os.Parcelable
import android.util.LruCache

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.neverEqualPolicy
import androidx.compose.runtime.saveable.rememberSaveable

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.parcelize.Parcelize

class LazyAdapter(
    val pageSize: Int,
    val load: suspend (key: Parcelable?, loadSize: Int) -> LoadResult,
) {
    // Loads pages one after another from the nearest known page start up to idx
    private suspend fun getChunk(idx: Int, state: State): Chunk? {

        state.chunks[idx]?.let { return it }

        // Picks the largest page with a stored start key not above idx, or page 0, which loads
        // with a null key; with keys at 1, 2 and 5 and idx 4, big is 2.
        val big = state.keysPageStart.keys.sorted().reversed()
            .firstOrNull { it <= idx }?.let { it } ?: 0

        var res = load(
            if (big == 0) null
            else state.keysPageStart[big],
            pageSize,
        )

        // From big 2 to idx 4, pages 2, 3 and 4 are loaded in order, one load call each.
        for (i in big..idx) {

            // A page is kept only when its result has a lastKey, and that key becomes the start
            // key of page i + 1.
            val chunk = res.lastKey?.let {
                Chunk(
                    idx = (i) * pageSize,
                    data = res
                )
            }

            if (chunk != null) {

                state.keysPageStart[i + 1] = chunk.data.lastKey!!
                state.chunks.put(i, chunk)

            }

            if (i == idx) return chunk
            // A result without lastKey ends the walk before idx is reached.
            if (chunk == null) return null

            res = load(
                res.lastKey,
                pageSize,
            )
        }

        return null
    }

    /**
     * copy shares the same keysPageStart map and chunks cache, so changes made by getChunk are
     * seen by every copy.
     */
    data class State(
        val keysPageStart: MutableMap<Int, Parcelable>,
        val idxLastDiscovered: Int,
        val chunks: LruCache<Int, Chunk>,
        val isLoading: Boolean,
        val isEndFound: Boolean,
    ) : Parcelable {

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only keys, idxLastDiscovered and isEndFound are saved; cached chunks and isLoading
            // are not.
            parcel.writeParcelable(ParcelableStateHolder(keysPageStart, idxLastDiscovered, isEndFound), 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<State?> {
            override fun createFromParcel(parcel: Parcel): State? {
                // After restore the cache starts empty and isLoading is false; without a holder, a
                // blank state with idxLastDiscovered 0 is made.
                return parcel.readParcelable<ParcelableStateHolder>(State::class.java.classLoader)?.let {
                    State(
                        keysPageStart = it.keysPageStart,
                        idxLastDiscovered = it.idxLastDiscovered,
                        chunks = LruCache(10),
                        isLoading = false,
                        isEndFound = it.isEndFound,
                    )
                } ?: State(mutableMapOf(), 0, LruCache(10), false, false)
            }

            override fun newArray(size: Int): Array<State?> {
                return arrayOfNulls(size)
            }
        }

        @Parcelize
        class ParcelableStateHolder(
            val keysPageStart: MutableMap<Int, Parcelable>,
            val idxLastDiscovered: Int,
            val isEndFound: Boolean,
        ) : Parcelable
    }

    fun getItem(
        index: Int,
        statePaging: MutableState<State>,
        scope: CoroutineScope,
    ): Parcelable? {

        val state = statePaging.value

        val missingChunks = mutableListOf<Int>()

        // With pageSize 20 and index 45, the central page is 2, the previous page is 1 and the
        // next is 3.
        val centralIdx = index / pageSize

        var chunk = state.chunks.get(centralIdx)

        if (chunk == null) { missingChunks.add(centralIdx) }

        val idxPrev = centralIdx - 1
        if (idxPrev >= 0 && state.chunks.get(idxPrev) == null) {
            missingChunks.add(idxPrev)
        }

        // With idxLastDiscovered 59 and pageSize 20, the limit is 2, so page 3 is not requested.
        val limit =
            if (state.isEndFound) state.idxLastDiscovered / pageSize
            else null

        val idxNext = centralIdx + 1
        if ((limit == null || idxNext <= limit) && state.chunks.get(idxNext) == null) {
            missingChunks.add(idxNext)
        }

        if (missingChunks.isNotEmpty()) {

            val missingArray = missingChunks.toTypedArray()

            // While a batch runs, further requests are skipped; later getItem calls retry once the
            // state changes.
            if (!state.isLoading) {
                statePaging.value = state.copy(isLoading = true)

                scope.launch(Dispatchers.IO) {

                    // getChunk gets the captured state, whose map and cache it fills directly.
                    var stateNew: State = state.copy(isLoading = false)

                    try {
                    missingArray.forEach { idx ->
                        val chunkLoaded = getChunk(idx, state)
                        // A null chunk sets isEndFound.
                        stateNew = chunkLoaded?.let {
                            // This is the absolute index of the chunk's last item: idx 40 with 20
                            // items gives 59; the larger value is kept.
                            val candidate = it.data.data.size + it.idx - 1
                            stateNew.copy(
                                idxLastDiscovered = when {
                                    candidate < stateNew.idxLastDiscovered -> stateNew.idxLastDiscovered
                                    else -> candidate
                                }
                            )
                        } ?: stateNew.copy(isEndFound = true)
                    }
                    } catch (e: Exception) {
                        // Any other exception stops the batch, and pages found so far are still
                        // posted.
                        if (e is CancellationException) throw e
                    }

                    // The state is written back on the scope's own dispatcher; neverEqualPolicy
                    // makes each assignment notify readers.
                    scope.launch {
                        statePaging.value = stateNew
                    }
                }
            }
        }

        chunk?.let {
            val idxInChunk = index - it.idx
            // An index past the end of a short last page returns null.
            if (idxInChunk in it.data.data.indices) {
                return it.data.data[idxInChunk]
            }
        }

        return null
    }

    @Parcelize
    class LoadResult(
        val data: List<Parcelable>,
        val lastKey: Parcelable?,
    ) : Parcelable

    @Parcelize
    class Chunk(
        val idx: Int,
        val data: LoadResult,
    ) : Parcelable {
        override fun toString(): String {
            // Prints the inclusive item range, such as "40 - 59".
            return "$idx - ${idx + data.data.size - 1}"
        }
    }

    companion object {
        @Composable
        fun rememberAdapterState(key: String): MutableState<State> = rememberSaveable(
            key,
            key = key,
            init = {
                mutableStateOf(
                    State(mutableMapOf(), -1, LruCache(10), false, false),
                    neverEqualPolicy()
                )
            }
        )
    }
}
