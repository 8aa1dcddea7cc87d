/*
 * Gives each ViewModel one WatchAndChatRepository, created lazily on first access.
 */
package app.viewmodel

import androidx.lifecycle.ViewModel
import app.repository.WatchAndChatRepository

class SessionViewModel : ViewModel() {

    val watchAndChatRepository by lazy {  WatchAndChatRepository() }
}
