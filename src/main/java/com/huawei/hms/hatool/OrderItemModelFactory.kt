package com.huawei.hms.hatool

import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import ru.belrorex.documents.orderitem.OrderItemActivity2Model
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * App code under an SDK class name: the ViewModel factory of the 5.5 order-line editor. The model is
 * made from the database context and the intent that opened the editor.
 */
class OrderItemModelFactory(private val context: DrariLixContext, private val intent: Intent) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = OrderItemActivity2Model(context, intent) as T
}
