package ru.belrorex.documents.orderitem

/**
 * labelAccepted : показывает, принята ли только что отсканированная этикетка.
 *
 * msg - сообщение, отображаемое после сканирования пользователем очередной этикетки.
 * Если msg == null, сообщение показывать не нужно.
 *
 * isCompleted : показывает, завершено ли сканирование всех этикеток.
 */
data class LabelScanResult(val labelAccepted:Boolean, val msg:String?, val isCompleted:Boolean)
