/*
 * Logs a failed participant deletion through Timber as an onError handler.
 */
package pro.apki.govoroon.ui.screens.member

import timber.log.Timber

internal object DeleteErrorHandler: (Throwable) -> Unit {
    override fun invoke(e: Throwable) = Timber.e(e, "Error deleting participant")
}
