package pro.apki.govoroon.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.text.InputType
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.core.view.doOnAttach

/**
 * Asks for the window insets to be dispatched again once the view is attached, so a screen added
 * after the first inset pass still gets its OnApplyWindowInsetsListener called.
 */
fun View.applyInsets() = doOnAttach { it.requestApplyInsets() }

/**
 * Truncates; e.g. 3 dp at density 1.5 is 4.5 px, giving 4.
 */
fun Context.dpToPx(dp: Int): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), resources.displayMetrics).toInt()

fun View.showKeyboard() {
    // The keyboard opens for the focused view, so focus comes first.
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Opens the keyboard for the focused view; nothing happens when no view has focus.
 */
fun Activity.showKeyboard() {
    currentFocus?.showKeyboard()
}

/**
 * With nothing focused, the decor view's window token still lets the keyboard close.
 */
fun Activity.hideKeyboard() = (currentFocus ?: window.decorView).hideKeyboard()

/**
 * Multi-line text that still shows a Done key on the keyboard.
 */
fun EditText.configureTextInput() {
    imeOptions = EditorInfo.IME_ACTION_DONE
    // The raw type sets no multi-line flag, so the keyboard shows Done instead of Enter, while the
    // view's own multi-line setup stays.
    setRawInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
}

@Suppress("DEPRECATION")
fun Context.vibrate(millis: Long) {
    val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    // VibrationEffect needs API 26; older versions use the deprecated call, hence the suppression.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        vibrator.vibrate(VibrationEffect.createOneShot(millis, VibrationEffect.DEFAULT_AMPLITUDE))
    } else {
        vibrator.vibrate(millis)
    }
}
