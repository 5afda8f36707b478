/*
 * Outcome of comparing the running build with remote config. Only Required and Available carry
 * prompt text.
 */
package pro.apki.govoroon.update

sealed class UpdateState {

	data class Required(
		override val title: String,
		override val message: String,
		override val link:  String,
	) : UpdateState(),
		UpdateInfo

	data class Available(
		override val title: String,
		override val message: String,
		override val link:  String,
	) : UpdateState(),
		UpdateInfo

	object Unavailable : UpdateState()
}
