/*
 * Function object that returns the purchase DAO of the shared database in ServiceLocator, for lazy
 * initialisation.
 */
package app.repository

import app.data.dao.PurchaseDao
import com.velvitix.android.utils_new.ServiceLocator

internal object NotificationDaoProvider : () -> PurchaseDao {

    override operator fun invoke(): PurchaseDao {
        return ServiceLocator.velvitixDb.purchaseDao
    }
}
