package app.feed.adapter

/**
 * Logs any exception from the task instead of propagating it. A null task does nothing.
 */
internal class SafeRunnable(private val task: Runnable?) : Runnable {
    override fun run() {
        try {
            task?.run()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
