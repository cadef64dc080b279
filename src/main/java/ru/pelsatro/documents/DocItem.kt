package ru.pelsatro.documents

import ru.drarilix.multiversion.documents.DocInfo
import java.util.Date

/**
 * One document list entry. The client name, date, comment and background message may be null.
 */
data class DocItem(
    val docInfo: DocInfo,
    val client: String?, // наименование клиента
    val id: Int, // ID документа
    val date: Date?, // дата документа
    val sent: Boolean, // признак что документ отправлен
    val backgroundSend: Boolean, // признак что документ отправляется в фоне
    val backgroundSentMessage: String?,  // сообщение с результатом отправки документа в фоне
    val comment: String?,
    val sum: Double, // сумма документа
)
