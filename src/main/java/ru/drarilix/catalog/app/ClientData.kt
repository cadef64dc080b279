package ru.drarilix.catalog.app

import android.content.Context
import java.io.IOException
import ru.drarilix.catalog.huawei.R
import ru.drarilix.common.MessageException
import ru.drarilix.common.Log
import ru.drarilix.multiversion.dbobjects.Client
import ru.drarilix.multiversion.dbobjects.Good
import ru.drarilix.multiversion.dbobjects.PriceType
import ru.drarilix.multiversion.documents.DrariLixContext

/**
 * The buyer in a seller's database: the seller's load brings the shop's own client record (the
 * first by Sort); an empty client when there is none yet.
 */
fun getClient(context: DrariLixContext): Client {
    context.db.rawQuery("SELECT ID, DESCR FROM Clients ORDER BY Sort LIMIT 1", null).use { c ->
        return if (c.moveToNext()) Client(context.dbParams, context.db, c.getString(0), c.getString(1))
        else Client(context.dbParams, context.db)
    }
}

@JvmName("clientOf")
fun DrariLixContext.getClient(): Client = getClient(this)

val DrariLixContext.client: Client
    @JvmName("clientOfContext") get() = getClient(this)

/** The client's price type, else the database's default one. */
fun getClientPriceType(context: DrariLixContext, client: Client): PriceType =
    client.priceType ?: PriceType.getDefault(context.dbParams, context.db)

@JvmName("clientPriceTypeOf")
fun DrariLixContext.getClientPriceType(client: Client): PriceType = getClientPriceType(this, client)

/**
 * The error as the user reads it: a MessageException as it is, a failed connection as
 * connect_error, any other error by its message.
 */
fun toMessageException(context: Context, e: Throwable): MessageException = when (e) {
    is MessageException -> e
    is IOException -> MessageException(context.getString(R.string.connect_error))
    else -> MessageException(e.message ?: e.toString())
}

@JvmName("messageExceptionOf")
fun Context.toMessageException(e: Throwable): MessageException = toMessageException(this, e)

fun Throwable.toMessageException(context: Context): MessageException = toMessageException(context, this)

/**
 * Цены товара для корзины, как их читает loadShoppingCart: первая - цена типа цен клиента (цена
 * по умолчанию, если у клиента её нет) со скидкой клиента, вторая - цена по умолчанию без скидки.
 */
fun getGoodBasePrices(context: DrariLixContext, client: Client, good: Good): Pair<Double, Double> {
    fun price(priceType: PriceType): Double =
        context.db.rawQuery("SELECT Price FROM Prices WHERE Good=? AND PriceType=?", arrayOf(good.Id, priceType.Id))
            .use { if (it.moveToNext()) it.getDouble(0) else 0.0 }
    val priceClient = price(getClientPriceType(context, client))
    val priceDefault = price(PriceType.getDefault(context.dbParams, context.db))
    return Pair(Log.applyDiscount(if (priceClient > 0) priceClient else priceDefault, client.discount?.discount ?: 0.0), priceDefault)
}
