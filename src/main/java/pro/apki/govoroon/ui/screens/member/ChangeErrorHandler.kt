/*
 * Logs a failed participant change through Timber as an onError handler.
 */
package pro.apki.govoroon.ui.screens.member

import timber.log.Timber

internal object ChangeErrorHandler: (Throwable) -> Unit {
    override fun invoke(e: Throwable) = Timber.e(e, "Error changing participant")
}
