package app.start

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Starts the app as the launcher does (the manifest's MAIN/LAUNCHER activity) and follows every
 * activity it starts next, as the system would, until one stays on screen.
 */
object AppLaunch {

    fun start(maxScreens: Int = 8): Activity {
        val context = RuntimeEnvironment.getApplication()
        var intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        var activity: Activity? = null
        repeat(maxScreens) {
            @Suppress("UNCHECKED_CAST")
            val screen = Class.forName(intent.component!!.className) as Class<out Activity>
            activity = Robolectric.buildActivity(screen, intent).setup().get()
            settle()
            // The last screen of this app that it asked for; other apps' screens (share, store) are not followed.
            var next: android.content.Intent? = null
            while (true) {
                val started = shadowOf(activity).nextStartedActivity ?: break
                if (started.component?.packageName == context.packageName) next = started
            }
            intent = next ?: return activity!!
        }
        return activity!!
    }

    /** Starts the screen of this app that [from] asked for last, as the system would, and checks that it is [screen]. */
    fun <T : Activity> next(from: Activity, screen: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        org.junit.Assert.assertEquals(screen.name, intent?.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().visible().get().also { settle() }
    }

    /** Runs what the main thread has due, including delayed routing, and gives background work time to post back. */
    fun settle() {
        repeat(5) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            Thread.sleep(100)
        }
        ShadowLooper.idleMainLooper()
    }

    /** The text of every visible text view and button of the screen, in layout order. */
    fun visibleTexts(activity: Activity): List<String> = visibleTextViews(activity).map { it.text.toString() }

    /** The visible text view or button of the screen that shows [text]. */
    fun viewWithText(activity: Activity, text: String): TextView = visibleTextViews(activity).first { it.text.toString() == text }

    private fun visibleTextViews(activity: Activity): List<TextView> {
        val views = mutableListOf<TextView>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) views += view
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(activity.window.decorView)
        return views
    }
}
