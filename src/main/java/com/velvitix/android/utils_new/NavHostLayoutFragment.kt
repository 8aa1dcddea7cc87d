/*
 * Inflates a layout that contains a navigation host and calls the activity's selectBottomNav
 * according to the current destination. newInstance stores the layout id and the nav host id in
 * the arguments, and onCreate reads them back. onCreateView inflates the layout, and onViewCreated
 * registers a destination listener on the activity's NavController for that host. onDestroyView
 * removes the listener, so each created view holds exactly one. navigateUp and navigateToStart
 * look up the same controller and do nothing harmful when it is not found.
 */
package com.velvitix.android.utils_new

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.velvitix.android.R

class NavHostLayoutFragment : Fragment() {
    /**
     * Sentinel kept when no arguments were set; onCreateView then returns null, so onViewCreated
     * never runs and no listener is added.
     */
    private val unsetId = -1
    private var layoutId: Int = unsetId
    private var navHostId: Int = unsetId

    private val appBarConfig = AppBarConfiguration.Builder(NavState.topLevelDestinationIds).build()

    private var listenedNavController: NavController? = null
    private var destinationListener: NavController.OnDestinationChangedListener? = null

    private fun addDestinationListener() {
        // The nav host must already be in the activity's view hierarchy by onViewCreated. An
        // IllegalStateException from a missing controller is not caught here.
        val navController = requireActivity().findNavController(navHostId)
        val listener = NavController.OnDestinationChangedListener { _, destination, _ ->
            when (destination.id) {
                R.id.userProfileFrag,
                R.id.newFeedFrag,
                R.id.roomFrag,
                R.id.watchFrag,
                R.id.chatNowFrag,
                R.id.chatHostNowFrag,
                R.id.anonMessageFrag,
                R.id.alertFrag,
                R.id.newStoryFrag,
                R.id.userProfileHoseFrag,
                R.id.userProfileIndFrag,
                R.id.userTransactions -> {
                    requireActivity().selectBottomNav(true)
                }
                else -> {
                    requireActivity().selectBottomNav(false)
                }
            }
        }
        navController.addOnDestinationChangedListener(listener)
        // Both are kept so that onDestroyView removes the listener from the same controller it was
        // added to.
        listenedNavController = navController
        destinationListener = listener
    }

    fun navigateUp(): Boolean {
        return try {
            val navController = requireActivity().findNavController(navHostId)
            // NavigationUI decides Up behaviour using NavState's top-level ids. The catch returns
            // false when no controller exists for navHostId.
            NavigationUI.navigateUp(navController, appBarConfig)
        } catch (e: IllegalStateException) {
            false
        }
    }

    fun navigateToStart() {
        try {
            val navController = requireActivity().findNavController(navHostId)
            val startDest = navController.graph.startDestination
            // With inclusive false, everything above the start destination is popped and the start
            // destination stays.
            navController.popBackStack(startDest, false)
        } catch (e: IllegalStateException) {
            return
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            layoutId = getInt(LAYOUT_KEY)
            navHostId = getInt(NAV_HOST_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return if (layoutId == unsetId) {
            null
        } else {
            inflater.inflate(layoutId, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        addDestinationListener()
    }

    override fun onDestroyView() {
        destinationListener?.let { listenedNavController?.removeOnDestinationChangedListener(it) }
        destinationListener = null
        listenedNavController = null
        super.onDestroyView()
    }


    companion object {
        private const val LAYOUT_KEY = "layout_key"
        private const val NAV_HOST_KEY = "nav_host_key"

        fun newInstance(@LayoutRes layoutId: Int, @IdRes navHostId: Int): NavHostLayoutFragment {
            val frag = NavHostLayoutFragment()
            // The ids travel in the arguments Bundle, so a recreated fragment restores them in
            // onCreate.
            frag.arguments = Bundle().apply {
                putInt(LAYOUT_KEY, layoutId)
                putInt(NAV_HOST_KEY, navHostId)
            }

            return frag
        }
    }
}
