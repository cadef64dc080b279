package androidx.work

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * A thread factory that names each thread after a prefix and the current counter value.
 */
class DefaultThreadFactory(@JvmField val isTaskExecutor:Boolean) : ThreadFactory {
    @JvmField
    val threadCount = AtomicInteger(0)
    override fun newThread(runnable:Runnable):Thread {
        val prefix = if (isTaskExecutor) "WM.task-" else "androidx.work-"
        // Names are unique per factory instance only, starting at WM.task-1 or androidx.work-1.
        return Thread(runnable, prefix + threadCount.incrementAndGet())
    }
}
