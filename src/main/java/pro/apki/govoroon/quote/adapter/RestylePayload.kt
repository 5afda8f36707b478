/*
 * Marker payload that makes QuoteAdapter re-apply the current bubble style to a row.
 */
package pro.apki.govoroon.quote.adapter

object RestylePayload
