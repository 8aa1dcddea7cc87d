/*
 * Function object that reads the notification setting DAO from the shared database in
 * ServiceLocator on each call.
 */
package app.repository

import app.data.dao.NotificationSettingDao
import com.velvitix.android.utils_new.ServiceLocator

internal object FollowDaoProvider : () -> NotificationSettingDao {

    override operator fun invoke(): NotificationSettingDao {
        return ServiceLocator.velvitixDb.notificationSettingDao
    }
}
