/*
 * Do-nothing RxJava Action0, passed where a completion callback is required.
 */
package app.viewmodel

import rx.functions.Action0

internal object EmptyAction : Action0 {
    override fun call() {
    }
}
