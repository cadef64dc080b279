package ru.drarilix.catalog.app.catalog

import android.os.Parcelable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import ru.belrorex.database.LazyAdapter

/**
 * Строка списка, данные которой берутся из [adapter].
 *
 * @param scope область элемента списка.
 * @param index позиция элемента.
 * @param adapter источник элементов.
 * @param state состояние, передаваемое в [LazyAdapter.getItem].
 * @param coroutineScope область корутин, передаваемая в [LazyAdapter.getItem].
 * @param content содержимое строки.
 */
@Composable
fun LazyAdapterItem(
    scope: LazyItemScope,
    index: Int,
    adapter: LazyAdapter,
    state: MutableState<Any?>,
    coroutineScope: CoroutineScope,
    content: @Composable (Parcelable?) -> Unit,
) {

    // content takes a nullable item, so it must draw a row even when getItem yields null.
    @Suppress("UNCHECKED_CAST")
    val item = adapter.getItem(index, state as MutableState<LazyAdapter.State>, coroutineScope)
    content(item)
}

/**
 * Ячейка сетки, данные которой берутся из [adapter].
 *
 * @param scope область ячейки сетки.
 * @param index позиция элемента.
 * @param adapter источник элементов.
 * @param state состояние, передаваемое в [LazyAdapter.getItem].
 * @param coroutineScope область корутин, передаваемая в [LazyAdapter.getItem].
 * @param content содержимое ячейки.
 */
@Composable
fun LazyAdapterItem(
    scope: LazyGridItemScope,
    index: Int,
    adapter: LazyAdapter,
    state: MutableState<Any?>,
    coroutineScope: CoroutineScope,
    content: @Composable (Parcelable?) -> Unit,
) {

    // Same contract as the list variant: content must handle a null item.
    @Suppress("UNCHECKED_CAST")
    val item = adapter.getItem(index, state as MutableState<LazyAdapter.State>, coroutineScope)
    content(item)
}
