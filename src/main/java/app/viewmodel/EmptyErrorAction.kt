package app.viewmodel

import rx.functions.Action1

// Ignores the error it is given
class EmptyErrorAction<T> : Action1<Throwable> {
    /**
     * The type parameter T is unused; the argument is always a Throwable.
     */
    override fun call(e: Throwable?) {
    }
}
