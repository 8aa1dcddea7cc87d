/*
 * Runs a nullable Runnable and prints any Exception instead of passing it on.
 */
package app.feed.adapter

internal class SafeRunnable(private val runnable: Runnable?) : Runnable {

    override fun run() {
        try {
            runnable?.run()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
