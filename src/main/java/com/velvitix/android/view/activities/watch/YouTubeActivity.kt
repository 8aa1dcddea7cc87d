/*
 * Loads the YouTube trending feed in a WebView and watches every resource the page requests. When
 * a resource URL contains "watch?", it reads the "v" query parameter, passes it to handleVideoId
 * and reloads the feed, so the user stays on the feed. The progress bar hides once a page finishes
 * loading. Pressing back clears the WebView cache and closes the activity.
 */
package com.velvitix.android.view.activities.watch

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.lifecycle.ViewModelProvider
import com.velvitix.android.R
import com.velvitix.android.utils_new.LoadingDialog
import com.velvitix.android.view.activities.BaseActivity
import app.viewmodel.SessionViewModel

class YouTubeActivity : BaseActivity() {

    private fun setupWebView() {

        val webView = findViewById<WebView>(R.id.webView_YouTubeActivity_webView)

        webView.settings.javaScriptEnabled = true



        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // Returning false lets the WebView load every navigation itself instead of handing
                // the URL to another app.
                return false
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs after every page load, including the feed reloads below, so the loader
                // stays hidden once the first page is done.
                val loader = findViewById<ProgressBar>(R.id.progressBar_YouTubeActivity_loader)
                loader.visibility = View.GONE


            }

            override fun onLoadResource(view: WebView?, url: String?) {
                super.onLoadResource(view, url)
                // A "watch?" URL means a video was opened: take its id and return to the trending feed
                url?.let {
                    val splitter = it.split("watch?")
                    if(splitter.size >= 2) {
                        val uri = Uri.parse("${splitter[0]}watch?${splitter[1]}")
                        val videoId = uri.getQueryParameter("v")
                        handleVideoId(videoId)
                        // Each matching resource triggers this reload, so one page can report
                        // several ids.
                        findViewById<WebView>(R.id.webView_YouTubeActivity_webView)
                            .loadUrl("https://www.youtube.com/feed/trending")
                    }
                }
            }
        }

        findViewById<WebView>(R.id.webView_YouTubeActivity_webView)
            .loadUrl("https://www.youtube.com/feed/trending")
    }

    private fun handleVideoId(videoId: String?) {




    }

    /**
     * Both are created on first access.
     */
    private val sessionViewModel : SessionViewModel by lazy { ViewModelProvider(this).get(SessionViewModel::class.java) }

    private val loadingDialog: LoadingDialog by lazy { LoadingDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupWebView, because it looks up views by id.
        setContentView(R.layout.activity_you_tube)
        setupWebView()

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // True also deletes cached files on disk, not just memory.
        findViewById<WebView>(R.id.webView_YouTubeActivity_webView).clearCache(true)
        finish()
    }

}
