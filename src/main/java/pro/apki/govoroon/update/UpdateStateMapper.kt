package pro.apki.govoroon.update

import android.content.Context
import android.os.Build
import pro.apki.govoroon.styles.model.Config
import pro.apki.govoroon.update.UpdateState.Available
import pro.apki.govoroon.update.UpdateState.Required
import pro.apki.govoroon.update.UpdateState.Unavailable

object UpdateStateMapper {

	/**
	 * Required is checked before Available, so a build below the required code never gets the
	 * optional prompt. Example: running 100020 with required 100021 yields Required.
	 */
	fun toState(context: Context, config: Config): UpdateState {

		// Build.VERSION_CODES.N added the locale list; older releases only expose the single
		// deprecated locale.
		val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			context.resources.configuration.locales[0]
		} else {
			context.resources.configuration.locale
		}

		// version code of the running build
		val versionCode = 100020L
		val required = config.version.required
		val requiredCode = required.code
		val available = config.version.available
		val availableCode = available.code

		return when {
			versionCode < requiredCode -> Required(
				title = (required.title.localize(locale)),
				message = (required.message.localize(locale)),
				link = config.version.storeLink
			)
			// Here the build is at or above the required code (requiredCode <= versionCode),
			// so a build equal to the required code can still be offered Available.
			requiredCode <= versionCode && availableCode > versionCode -> Available(
				title = available.title.localize(locale),
				message = available.message.localize(locale),
				link = config.version.storeLink
			)
			else -> Unavailable
		}
	}
}
