/*
 * A shared singleton Runnable that does nothing, for callers that need a Runnable but no work.
 */
package com.velvitix.android.view.activities

internal object NoOpRunnable:Runnable {
    override fun run() {
    }

}
