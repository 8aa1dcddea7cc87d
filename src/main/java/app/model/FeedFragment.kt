/*
 * Pairs a Fragment instance with a name used to label it.
 */
package app.model

import androidx.fragment.app.Fragment

data class FeedFragment(
    val fragment: Fragment,
    val fragmentName: String
)
