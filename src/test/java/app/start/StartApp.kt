package app.start

import backend.Backend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start command (see README): starts the backend stand-in on loopback, launches the app in
 * Robolectric, lets it route itself, and prints the screen that shows and its visible text. Not
 * part of the test run (its name is no *Test).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = Backend.start()
        try {
            val screen = AppLaunch.start()
            println("Screen: " + screen.javaClass.name)
            AppLaunch.visibleTexts(screen).forEach { println("  " + it) }
        } finally {
            server.stop()
        }
    }
}
