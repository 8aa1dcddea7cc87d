package com.velvitix.android.utils_new

import android.app.Application
import android.content.Context
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.firestore.FirebaseFirestore
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider
import com.velvitix.android.data.local.database.VelvitixDb
import com.velvitix.android.network.ApiClient

/**
 * The companion fields are filled in onCreate. Reading any of them earlier throws
 * UninitializedPropertyAccessException.
 */
open class BaseApplication: Application() {

    companion object {
        /**
         * Global Variables / Constants
         * [appHelper] Preference store
         * [appContext] App context
         */
        lateinit var appHelper: PreferenceStore
            /**
             * The private setters mean only this class assigns these fields; other code can only
             * read them.
             */
            private set
        lateinit var appContext: Context
            private set

        /*
        * Global Variables/Constants
        * [analytics] Firebase events logger
        * [versionCode] App version code
        */
        lateinit var analytics: AnalyticsLogger
            private set
        /**
         * Stays -1 until onCreate has run.
         */
        private var versionCode = -1

        /**
         * [database] connection to local database
         */
        lateinit var database: VelvitixDb
            private set

        /**
         * [databaseReference] root reference in firebase realtime database
         */
        lateinit var databaseReference: DatabaseReference
            private set
        lateinit var firestore: FirebaseFirestore
            private set

        /**
         * [apiClient]  connection to api client
         */
        lateinit var apiClient: ApiClient
            private set

        /**
         * [eventsLogger] Facebook app events logger
         */
        lateinit var eventsLogger: AppEventsLogger
            private set

        fun getVersionCode() = versionCode
    }

    /**
     * Initialize the app components on app load
     */
    private fun initServices() {
        // Global Util Init
        appContext = applicationContext
        appHelper = PreferenceStore(applicationContext)
        versionCode = packageManager.getPackageInfo(packageName, 0).versionCode

        // Secondary Services Init
        analytics =
            AnalyticsLogger(applicationContext)
        // The result is discarded; the call only creates the default auth instance at startup.
        FirebaseAuth.getInstance()

        // FB Events Logger
        eventsLogger = AppEventsLogger.newLogger(applicationContext)

        // Init database
        database = VelvitixDb.getDatabase(applicationContext)

        // Database Init
        FirebaseDatabase.getInstance().setPersistenceEnabled(true)
        // Persistence is enabled just above, before the first reference is taken, because Firebase
        // accepts that setting only before the instance is otherwise used.
        databaseReference = FirebaseDatabase.getInstance().reference
        firestore = FirebaseFirestore.getInstance()

        // Init api client
        apiClient = ApiClient()

        // Emoji Utils Init
        EmojiManager.install(GoogleEmojiProvider())

        // Google Ads Initializer
        MobileAds.initialize(this, AdsInitListener)
    }

    override fun onCreate() {
        super.onCreate()
        // Every companion field is set here, before any activity is created.
        initServices()
    }

    private object AdsInitListener: OnInitializationCompleteListener {
        override fun onInitializationComplete(status: InitializationStatus) {
            status.toString()
        }
    }
}
