/*
 * Boolean key-value storage, implemented over SharedPreferences by SharedPrefsStore.
 */
package pro.apki.govoroon.prefs

interface PrefsStore {

    fun getBoolean(key: String, defValue: Boolean): Boolean

    fun putBoolean(key: String, value: Boolean)
}
