/*
 * Supplies a fresh WatchAndChatRepository on every call, serving as a lazy initializer.
 */
package app.viewmodel

import app.repository.WatchAndChatRepository

internal object ChatRepositoryFactory : () -> WatchAndChatRepository {
    override fun invoke(): WatchAndChatRepository {
        return WatchAndChatRepository()
    }
}
