/*
 * Feature implementation that takes a Context but neither stores nor uses it.
 */
package pro.apki.govoroon.misc

import android.content.Context

class NoOpFeature(context: Context) : Feature
