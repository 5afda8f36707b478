/*
 * Contract for a presenter holding one view between attach and detach.
 */
package pro.apki.govoroon.mvp

interface Presenter<in V : BaseView> {
    fun attach(view: V)
    fun detach()
}
