package ru.drarilix.catalog.app.catalog

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import ru.drarilix.catalog.app.Controller
import ru.drarilix.catalog.app.GridGoodItem
import ru.drarilix.catalog.app.ItemImage
import ru.drarilix.catalog.app.Router
import ru.drarilix.catalog.app.profile.ErrorDialog
import ru.drarilix.catalog.app.profile.MySellers
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.GoodGroup
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.drarilix.multiversion.photo.PhotoActivity
import ru.belrorex.database.DbModel.ItemInfo
import ru.belrorex.database.DbModel.ShoppingCartItem

/**
 * Тело каталога: [LazyColumn] со списком родительских групп, текущей группы [current] и её подгрупп.
 *
 * @param parents цепочка родительских групп.
 * @param items подгруппы текущей группы.
 * @param current текущая группа.
 * @param scope область корутин для отложенного перехода.
 * @param onGotoGroup обратный вызов для перехода к выбранной группе.
 */
@Composable
fun GroupsLazyColumn(
    parents: Array<GoodGroup>,
    items: Array<GoodGroup>,
    current: GoodGroup,
    scope: CoroutineScope,
    onGotoGroup: (GoodGroup) -> Unit,
) {
    LazyColumn(Modifier.background(MaterialTheme.colorScheme.surface, RectangleShape)) {
        // This order is what GroupListItem relies on. With 2 parents and 3 subgroups there are 6
        // rows, and the current group is at index 2.
        val all = parents + current + items
        items(all.size) { index ->

            GroupListItem(
                scope = this,
                index = index,
                parents = parents,
                all = all,
                onGotoGroup = onGotoGroup,
                coroutineScope = scope,
            )
        }
    }
}

/**
 * Содержимое карточки товара: изображение и панель на фоне `primaryContainer`.
 *
 * @param info данные товара.
 * @param context контекст базы данных.
 * @param item позиция корзины для товара.
 * @param state состояние, передаваемое в [ItemImage].
 * @param cartState состояние, передаваемое в [cartContent].
 * @param cartContent содержимое панели под изображением.
 */
@Composable
fun OutlinedCardColumn(
    info: ItemInfo,
    context: DrariLixContext,
    item: ShoppingCartItem?,
    state: MutableState<Any?>,
    cartState: MutableState<Any?>,
    cartContent: @Composable (DrariLixContext, ItemInfo, ShoppingCartItem?, MutableState<Any?>) -> Unit,
){
    Column(
        modifier = Modifier.wrapContentWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // ItemImage gets the outlined card shape; the Surface below keeps its default shape.
        val shape = CardDefaults.outlinedShape
        ItemImage(context, info.good, shape, state)
        Surface(color = MaterialTheme.colorScheme.primaryContainer) {
            // cartContent gets cartState rather than state, so the image and the cart panel do not
            // share state.
            cartContent(context, info, item, cartState)
        }
    }
}

/**
 * Один слот сетки.
 */
@Composable
fun GridItemSlot(
    info: ItemInfo?,
    items: Array<ShoppingCartItem>,
    state: MutableState<Any?>,
    context: DrariLixContext,
    onChange: (ItemInfo, Any?, Any?) -> Unit,
    onClick: (ItemInfo) -> Unit,
) {
    if (info != null) {
        // The first cart line whose good equals info.good by == is used; a good not in the cart
        // gives null.
        val goodsInCart: ShoppingCartItem? = items.firstOrNull { item -> item.good == info.good }
        GridGoodItem(
            context,
            info,
            state,
            goodsInCart,
            { first, second -> onChange(info, first, second) },
            { onClick(info) }
        )
    }
    else {
        // Элемент ещё не получен: вместо него показывается пустой товар
        val emptyGood = Good.getEmpty(context)
        // The placeholder has no cart line and no-op change and click handlers, so taps on a slot
        // still loading do nothing.
        GridGoodItem(
            context,
            ItemInfo(emptyGood, "", null, null),
            state,
            null,
            { _, _ -> },
            {}
        )
    }
}

/**
 * Тело профиля: сообщение об ошибке, список учётных баз [Databases] или сообщение о пустом списке.
 *
 * @param padding отступы вокруг тела.
 * @param state состояние учётных баз данных.
 * @param mainState общее состояние приложения.
 * @param context контекст.
 * @param router навигация, передаётся в [Databases].
 * @param edit первый обработчик, передаваемый в [Databases].
 * @param remove второй обработчик, передаваемый в [Databases].
 */
@Composable
fun GroupsPaddedColumn(
    padding: PaddingValues,
    state: MutableState<MySellers.State>,
    mainState: MutableState<Controller.MainState>,
    context: Context,
    router: Router,
    edit: (Any?) -> Unit,
    remove: (Any?) -> Unit,
) {
    // The error dialog is drawn over the body, not instead of it. remember(state) keeps one
    // dismiss lambda while state is the same object, and dismissing clears error.
    state.value.error?.let { error ->
        ErrorDialog(
            error,
            remember(state) { { state.value = state.value.copy(error = null) } }
        )
    }

    // The given padding applies first, then a fixed 8 dp inset inside it.
    Box(
        Modifier
            .fillMaxSize()
            .padding(padding)
            .padding(8.dp)
    ) {

        // With no databases, a prompt to create one replaces the list.
        if (state.value.databases.isNotEmpty()) {
            Databases(
                context, state.value.databases, mainState.value.counterUpdate, router,
                edit, remove
            )
        }
        else {
            CreateDatabaseMessage()
        }
    }
}

/**
 * Кнопка в верхней панели.
 *
 * @param title строка, передаваемая в [onClick].
 * @param state состояние, передаваемое в [onClick].
 * @param namesHostState строки, передаваемые в [onClick].
 * @param listState состояние списка, передаваемое в [onClick].
 * @param activity активность, передаваемая в [onClick].
 * @param onClick обработчик нажатия.
 * @param icon содержимое кнопки.
 */
@Composable
fun RowScope.DrarilixTopBarIcon(
    title: String,
    state: MutableState<Any?>,
    namesHostState: Array<String>,
    listState: LazyListState,
    activity : PhotoActivity,
    onClick: (Array<String>, LazyListState, PhotoActivity, String, MutableState<Any?>) -> Unit,
    icon: @Composable () -> Unit,
){
    // All arguments go to onClick unchanged at click time; the button keeps no state of its own.
    IconButton(
        onClick = { onClick(namesHostState, listState, activity, title, state) },
        content = icon
    )
}
