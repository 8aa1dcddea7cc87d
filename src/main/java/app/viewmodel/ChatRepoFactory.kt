/*
 * Acts as a no-argument function that builds a new ChatRepository on each call.
 */
package app.viewmodel

import app.repository.ChatRepository

object ChatRepoFactory : () -> ChatRepository {
    override fun invoke(): ChatRepository = ChatRepository()
}
