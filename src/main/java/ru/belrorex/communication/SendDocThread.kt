/*
 * Customises the base document sender so that prepare installs this package's DataExchange in DE,
 * and photos go through SendPhotoThread.
 */
package ru.belrorex.communication

import ru.drarilix.multiversion.communication.IDataExchangeActivity
import ru.drarilix.multiversion.documents.DrariLixContext
import ru.pelsatro.communication.DataExchangeActivity

class SendDocThread : ru.pelsatro.communication.SendDocThread {
    constructor(context: DrariLixContext, activity: DataExchangeActivity) : super(context, activity)
    constructor(
        context: DrariLixContext,
        dataExchangeFrag: IDataExchangeActivity,
        firstDocId54: Int,
        currentDocTypeIndex: Class<*>?
    ) : super(context, dataExchangeFrag, firstDocId54, currentDocTypeIndex)

    override fun prepare() {
        DE = DataExchange(drarilixContext, Activity)
    }

    /**
     * runCatching turns any exception from SendPhotoThread, including a null DE, into a failed
     * Result.
     */
    override fun sendPhotos(): Result<Unit> =
        runCatching {
            SendPhotoThread.sendPhotos(drarilixContext, DE!!, Activity)
        }
}
