/*
 * Runs a payment checkout inside a WebView and reports the outcome to the calling activity.
 * onCreate reads the SKU from the launch intent and then calls loadPaymentPage, which sets up the
 * WebView and opens an init_payment URL built from the session's player id, the SKU and the
 * signature. The WebViewClient watches navigations: reaching the success or failure URL sets
 * result code 1 or 2 with the SKU attached and closes the activity. When a checkout.stripe.com
 * page finishes loading, the loader is hidden.
 */
package com.velvitix.android.view.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.velvitix.android.R
import com.velvitix.android.utils_new.ServiceLocator
import kotlinx.android.synthetic.main.activity_stripe_billing.*

class StripeBillingActivity : AppCompatActivity() {
    // Null when the launch intent has no "selected_sku" extra; every use then falls back to
    // "reply_privately_one_week".
    private var selectedSku: String? = null
    /*On activity create*/
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stripe_billing)

        // Must run before loadPaymentPage, which reads selectedSku to build the target URL.
        selectedSku = intent.getStringExtra("selected_sku")
        loadPaymentPage()

    }

    private fun loadPaymentPage() {
        webView_stripeBillingActivity_webView.settings.javaScriptEnabled = true

        // Enmascarar user-agent
        webView_stripeBillingActivity_webView.settings.userAgentString = "Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/33.0.0.0 Mobile Safari/537.36 [FB_IAB/FB4A;FBAV/28.0.0.20.16;]";

        webView_stripeBillingActivity_webView.webViewClient = object: WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                if (url != null) {
                    // URLs are compared by exact string equality, so a success URL with a query
                    // string or a trailing slash falls through to the plain load below.
                    when (url) {
                        "https://app.billing-host.example/stripe/success" -> {
                            val returningIntent = Intent()
                            returningIntent.putExtra("selected_sku", this@StripeBillingActivity.selectedSku ?: "reply_privately_one_week")
                            // The caller tells outcomes apart by this code: 1 means success and 2
                            // means failure, and both carry the SKU.
                            setResult(1, returningIntent)
                            finish()
                            return false
                        }
                        "https://app.billing-host.example/stripe/failure" -> {
                            val returningIntent = Intent()
                            returningIntent.putExtra("selected_sku", this@StripeBillingActivity.selectedSku ?: "reply_privately_one_week")
                            setResult(2, returningIntent)
                            finish()
                            return false
                        }
                    }
                }
                // Cargar nueva URL
                webView_stripeBillingActivity_webView.loadUrl(url ?: "")
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                val incoming = "$url"

                // The spinner stays visible until a checkout.stripe.com page finishes, so
                // billing-host pages alone never hide it.
                if(url != null && url.contains("https://checkout.stripe.com")){
                    progressBar_stripeBillingActivity_loader.visibility = View.GONE
                }
            }
        }

        // Path segments are the player id, then the SKU with the same default, then the signature;
        // a null session value is inserted as the text "null".
        val targetURL = "https://app.billing-host.example/init_payment/${ServiceLocator.sessionComponent.userData?.userDetails?.playerId}/${this.selectedSku ?: "reply_privately_one_week"}/${ServiceLocator.sessionComponent.userData?.authentication?.signature}"

        webView_stripeBillingActivity_webView.loadUrl(targetURL)
    }
}
