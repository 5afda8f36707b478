/*
 * Title, message and store link shown by an update prompt.
 */
package pro.apki.govoroon.update

sealed interface UpdateInfo {
	val title: String
	val message: String
	val link: String
}
