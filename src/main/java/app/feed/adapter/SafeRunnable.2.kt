package app.feed.adapter

/**
 * A null task makes run() a no-op.
 */
class SafeRunnable(private val task: Runnable?) : Runnable {
    override fun run() {
        // Exceptions are printed and swallowed. Errors still propagate.
        try {
            task?.run()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
