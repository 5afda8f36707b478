/*
 * Marker payload that makes QuoteAdapter shake a row instead of rebinding it.
 */
package pro.apki.govoroon.quote.adapter

object RefreshPayload
