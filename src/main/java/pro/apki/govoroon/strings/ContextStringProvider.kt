/*
 * Resolves string resource IDs through the held Context; an unknown ID throws
 * Resources.NotFoundException.
 */
package pro.apki.govoroon.strings

import android.content.Context
import androidx.annotation.StringRes

class ContextStringProvider(private val context: Context) : StringProvider {

    override fun getString(@StringRes id: Int): String = context.getString(id)
}
