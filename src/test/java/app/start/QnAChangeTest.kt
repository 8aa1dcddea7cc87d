/*
 * Drives the QnA change screen in Robolectric against a backend started for the test, then checks
 * what the backend stores. The user signs up with three answered questions and the profile is
 * loaded. Two taps toggle questions, and the back button closes the screen. A settle follows each
 * step so that queued work runs before the next step begins.
 */
package app.start

import android.view.View
import app.repository.UserProfileRepository
import backend.Backend
import com.velvitix.android.R
import com.velvitix.android.view.activities.profile.QnAChangeActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The questions chosen on the QnA screen are saved on the backend. */
@RunWith(RobolectricTestRunner::class)
class QnAChangeTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun changedQnAAnswersReachTheBackend() {
        val user = server.signUp("Lou") // answered question_11, question_12, question_14
        // awaitValue blocks until the profile call answers, so the user's details are loaded
        // before the screen is built.
        UserProfileRepository().getUserDetails(null).awaitValue()
        val screen = Robolectric.buildActivity(QnAChangeActivity::class.java).setup().visible().get()
        AppLaunch.settle()
        AppLaunch.viewWithText(screen, "Your favourite film?").performClick()
        AppLaunch.settle()
        AppLaunch.viewWithText(screen, "Morning or night?").performClick()
        AppLaunch.settle()
        screen.findViewById<View>(R.id.imageView_QuestionFrag_back).performClick()
        AppLaunch.settle()

        // Worked through: the set starts as 11, 12 and 14. Between them the two taps drop
        // question_12 and add question_15, which leaves 11, 14 and 15. toSet ignores the order the
        // backend keeps.
        assertEquals(setOf("question_11", "question_14", "question_15"), user.preferredQna.toSet())
    }
}
