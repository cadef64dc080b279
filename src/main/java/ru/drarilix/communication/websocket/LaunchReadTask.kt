/*
 * Wake-up hook that ReadTask stores as the item's printerDriver. When invoked, it starts a
 * coroutine on the item's executor dispatcher that runs ReadWhenReadyTask.
 */
package ru.drarilix.communication.websocket

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import ru.drarilix.print.TestPageItem

internal class LaunchReadTask(
    val item: TestPageItem,
    val done: Ref.BooleanRef,
    val continuation: Continuation<Int>,
    val data: ByteArray,
    val offset: Int,
    val length: Int
) : Function0<Unit> {
    override fun invoke() {
        // invoke returns at once; the shared done flag lets only one of ReadTask or
        // ReadWhenReadyTask resume the continuation.
        GlobalScope.launch(item.printerInterface as ExecutorCoroutineDispatcher) {
            ReadWhenReadyTask(done, item, continuation, data, offset, length).run()
        }
    }
}
