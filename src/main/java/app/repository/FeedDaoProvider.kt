/*
 * Function object that returns the user status DAO of the shared database held by ServiceLocator,
 * used to initialise a lazy property.
 */
package app.repository

import app.data.dao.UserStatusDao
import com.velvitix.android.utils_new.ServiceLocator

internal object FeedDaoProvider : () -> UserStatusDao {

    override operator fun invoke(): UserStatusDao {
        return ServiceLocator.velvitixDb.userStatusDao
    }
}
