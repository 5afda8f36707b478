/*
 * Lets SwipeActionCallback get from a holder the view it slides, lifts, resets and draws around
 * during a swipe.
 */
package pro.apki.govoroon.quote.adapter

import android.view.View

interface SwipeableHolder {
    fun getItemView(): View
}
