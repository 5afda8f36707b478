/*
 * Contract for rows that can play a short shake animation.
 */
package pro.apki.govoroon.talks.quote.viewholder

interface Shakeable {
  fun shake()
}
