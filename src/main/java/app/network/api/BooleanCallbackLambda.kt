/*
 * Shared no-op (Boolean) -> Unit callback that ignores its argument.
 */
package app.network.api

internal object BooleanCallbackLambda: (Boolean) -> Unit{
    override fun invoke(value: Boolean) {

    }
}
