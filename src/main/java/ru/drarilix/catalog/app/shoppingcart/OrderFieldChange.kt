package ru.drarilix.catalog.app.shoppingcart

// Обработчик изменения поля, который ничего не делает
val onOrderFieldChange: (String) -> Unit = {
}
