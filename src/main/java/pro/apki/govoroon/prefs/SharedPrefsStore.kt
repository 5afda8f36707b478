package pro.apki.govoroon.prefs

import android.content.Context
import androidx.core.content.edit

class SharedPrefsStore(context: Context) : PrefsStore {
    private val prefs = context.getSharedPreferences("pro.apki.govoroon.prefs", Context.MODE_PRIVATE)

    init {
        // The old first-launch value is copied to the new key once, defaulting to true when absent;
        // a new key already written (the copy, or the onboarding's answer) marks the copy done.
        if (!prefs.getBoolean("KEY_MIGRATION_DONE", false) && !prefs.contains("KEY_FIRST_LAUNCH")) {
            val isFirstLaunch = prefs.getBoolean("is_first_launch", true)
            prefs.edit {
                putBoolean("KEY_FIRST_LAUNCH", isFirstLaunch)
            }
        }
    }

    override fun getBoolean(key: String, defValue: Boolean): Boolean {
        return prefs.getBoolean(key, defValue)
    }

    override fun putBoolean(key: String, value: Boolean) {
        prefs.edit {
            putBoolean(key, value).apply()
        }
    }
}
