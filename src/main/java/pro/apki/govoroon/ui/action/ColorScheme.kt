/*
 * Color variants that a TextContainer carries and parcels by name.
 */
package pro.apki.govoroon.ui.action

enum class ColorScheme {
    LIGHT,
    DARK,
    RED
}
