// Stand-in for Google Mobile Ads initialization (com.google.android.gms.ads.initialization), written for this app,
// which loads no ads: MobileAds.initialize calls back once with a status that lists no ad adapters.
package com.google.android.gms.ads.initialization

interface InitializationStatus

fun interface OnInitializationCompleteListener {
    fun onInitializationComplete(initializationStatus: InitializationStatus)
}
