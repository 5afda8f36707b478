/*
 * Marker interface for views that presenters attach to and detach from.
 */
package pro.apki.govoroon.mvp

interface BaseView
