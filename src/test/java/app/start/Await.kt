package app.start

import androidx.lifecycle.LiveData
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The first value a LiveData delivers, waiting on the main looper (the app posts from background threads). */
fun <T> LiveData<T>.awaitValue(seconds: Int = 10): T {
    var result: T? = null
    val observer = androidx.lifecycle.Observer<T> { result = it }
    observeForever(observer)
    val end = System.currentTimeMillis() + seconds * 1000L
    while (result == null && System.currentTimeMillis() < end) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
    removeObserver(observer)
    return result ?: throw AssertionError("no value within $seconds s")
}

/**
 * Runs the main looper in step with the real clock (so the app's delays and timeouts pass as they would on a device
 * while the stand-ins answer) until [done] holds. Display frames keep to that clock too while it waits: unpaused, each frame of an
 * animation (the call screen animates its timer every second) would move the clock on by itself.
 */
fun waitFor(what: String, seconds: Int = 20, done: () -> Boolean) {
    val paused = ShadowChoreographer.isPaused()
    ShadowChoreographer.setPaused(true)
    try {
        val end = System.currentTimeMillis() + seconds * 1000L
        var last = System.currentTimeMillis()
        while (!done()) {
            if (System.currentTimeMillis() > end) throw AssertionError("$what: not within $seconds s")
            Thread.sleep(10)
            val now = System.currentTimeMillis()
            ShadowLooper.idleMainLooper(now - last, TimeUnit.MILLISECONDS)
            last = now
        }
    } finally {
        ShadowChoreographer.setPaused(paused)
    }
}
