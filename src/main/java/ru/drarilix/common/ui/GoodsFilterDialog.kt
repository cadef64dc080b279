package ru.drarilix.common.ui

import android.content.Context
import ru.pelsatro.documents.OrderFilterDialog
import ru.pelsatro.documents.saleorder.GoodsFilter

/**
 * Opens a document screen's goods filter (the filter button of the buy, questionnaire and order
 * screens): the boxes show [filter], OK hands the new filter to [listener].
 */
fun create(context: Context, filter: GoodsFilter, listener: OrderFilterDialog.OnFilterChangedListener) =
    OrderFilterDialog(listener, false, filter, null, null).show(context)
