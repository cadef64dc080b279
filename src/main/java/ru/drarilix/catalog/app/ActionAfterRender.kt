/*
 * Runs the pending action held in the reference once, then clears it.
 */
package ru.drarilix.catalog.app

import kotlin.jvm.internal.Ref

suspend fun actionAfterRender(util: Ref.ObjectRef<(suspend () -> Unit)?>)
{
    util.element?.invoke()
    util.element = null
}
