/*
 * Walks one signed-in user through the alerts listed at launch, then through the settings'
 * overflow menu twice: once to send a help request and once to delete the account. Each menu entry
 * starts a SettingsMenuActivity from the settings screen. tapMenuItem looks for the popup's list
 * in the window manager, because the popup is not part of the activity's view tree. The final
 * checks read the stored user's fields and the activity started after deletion.
 */
package app.profile

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import app.start.AppLaunch
import app.start.signUp
import backend.Backend
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.velvitix.android.R
import com.velvitix.android.view.activities.SignInActivity
import com.velvitix.android.view.activities.profile.UserEditProfileActivity
import com.velvitix.android.view.activities.settings.SettingsMenuActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The alerts tab the main screen opens on, then help and deleting the account from the settings. */
@RunWith(RobolectricTestRunner::class)
class AccountSettingsTest {
    private val server = Backend.start()

    @After
    fun stop() = server.stop()

    @Test
    fun alertsAreListedAHelpRequestReachesTheBackendAndADeletedAccountReturnsToSignIn() {
        // The alert list is replaced before launch, since the main screen reads alerts as it
        // opens.
        server.settings.alerts = mutableListOf(mapOf("date" to "2024-05-01", "message" to "Rooms are open all weekend"))
        val me = server.signUp("Fay")
        val main = AppLaunch.start()
        // The main screen opens on the alerts tab, so its visible texts already hold the alert's
        // date and message.
        val alerts = AppLaunch.visibleTexts(main)
        assertTrue(alerts.toString(), alerts.containsAll(listOf("2024-05-01", "Rooms are open all weekend")))

        main.findViewById<BottomNavigationView>(R.id.mainActivity_bottomNavigation_navigation).selectedItemId = R.id.action_user_profile
        AppLaunch.settle()
        main.findViewById<View>(R.id.imageView_userProfileFrag_settings).performClick()
        val settings = AppLaunch.next(main, UserEditProfileActivity::class.java)

        settings.findViewById<View>(R.id.imageView_settingsParentFragmoreOptions).performClick()
        // The title comes from the app's own string resource, so the lookup matches in whatever
        // locale the test runs.
        tapMenuItem(settings, settings.getString(R.string.help_support))
        val help = AppLaunch.next(settings, SettingsMenuActivity::class.java)
        help.findViewById<EditText>(R.id.editText_helpSupportFrag_text).setText("My coins did not arrive")
        help.findViewById<View>(R.id.button_helpSupportFrag_submit).performClick()
        AppLaunch.settle()
        // helpMessages on the stored user collects each submitted text; exactly this one is
        // expected.
        assertEquals(listOf("My coins did not arrive"), me.helpMessages)
        val thanks = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.textView_feedbackDialogLayout_headerText)
        assertEquals("Thanks, we will get back to you soon.", thanks.text.toString())

        // The menu is opened again on the settings screen, which stayed open behind the help
        // screen.
        settings.findViewById<View>(R.id.imageView_settingsParentFragmoreOptions).performClick()
        tapMenuItem(settings, settings.getString(R.string.delete_account))
        val delete = AppLaunch.next(settings, SettingsMenuActivity::class.java)
        // Confirms the delete first, then settles so the reason screen takes its place.
        delete.findViewById<View>(R.id.textView_deleteConfirmFrag_deleteAccount).performClick()
        AppLaunch.settle()
        delete.findViewById<EditText>(R.id.editText_deleteAccountFrag_otherReason).setText("Found someone")
        delete.findViewById<View>(R.id.button_deleteAccountFrag_deleteAccount).performClick()
        AppLaunch.settle()
        // Both the deleted flag and the free-text reason reach the stored user.
        assertEquals(listOf(true, "Found someone"), listOf(me.deleted, me.deleteReason))
        // The safe calls turn a missing start into null, which fails the equality instead of
        // throwing.
        assertEquals(SignInActivity::class.java.name, shadowOf(delete).nextStartedActivity?.component?.className)
    }

    /** Taps [title] in the popup menu [screen] shows (an androidx PopupMenu: a list in a popup window). */
    private fun tapMenuItem(screen: Activity, title: String) {
        // Lets the popup be added to the window manager before it is searched.
        AppLaunch.settle()
        // Depth-first collection of every ListView under a view; a view that is not a group adds
        // none.
        fun lists(v: View): List<ListView> =
            if (v is ListView) listOf(v) else (0 until ((v as? ViewGroup)?.childCount ?: 0)).flatMap { lists((v as ViewGroup).getChildAt(it)) }
        // The last view added to the window manager is taken as the popup; single requires exactly
        // one list in it.
        val list = lists(Shadow.extract<ShadowWindowManagerImpl>(screen.windowManager).views.last()).single()
        // Position of the item whose text equals the title; first throws if the menu has no such
        // entry.
        val position = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == title }
        // With a null view, performItemClick still hands the position and id to the list's item
        // click listener.
        list.performItemClick(null, position, list.adapter.getItemId(position))
    }
}
