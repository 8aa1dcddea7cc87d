package app.start

import androidx.lifecycle.LiveData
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

/** Runs the main looper until [done] holds, waiting at most [seconds] (the app's work crosses background threads). */
fun awaitTrue(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000L
    while (!done()) {
        if (System.currentTimeMillis() > end) throw AssertionError("not within $seconds s")
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    }
}
