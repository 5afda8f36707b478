/*
 * Shows a one-field dialog for typing a member's name and passes each text change, and the final
 * text on Done, to a callback. The layout is inflated and wired in setupDialog rather than
 * onCreateView. The clear icon is visible only while the field holds text.
 */
package pro.apki.govoroon.family.editmember.dialog

import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import kotlinx.android.synthetic.main.fragment_dialog_name_edit.view.*
import pro.apki.govoroon.R
import pro.apki.govoroon.utils.closeIfRecreated
import pro.apki.govoroon.utils.hideKeyboard
import pro.apki.govoroon.utils.showKeyboard

/**
 * Constructor arguments are not saved in a Bundle, so a dialog the platform recreates (rotation,
 * process restore) has only their defaults and closes.
 */
internal class NameEditDialog(
	private val title: String = "",
	private val memberHint: String = "",
	private val initialName: String? = null,
	private val onNameEnteredListener: (name: String) -> Unit = {}
) : DialogFragment() {

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setStyle(STYLE_NO_TITLE, R.style.GovoroonTheme_DialogWideStyle)
		closeIfRecreated(savedInstanceState)
	}

	override fun setupDialog(dialog: Dialog, style: Int) {
		val view = View.inflate(requireContext(), R.layout.fragment_dialog_name_edit, null)
		view.titleTextView.text = title
		view.nameEditText.hint = memberHint

		// The initial text is set before the TextWatcher is attached, so it is not echoed back to
		// the listener.
		if (!initialName.isNullOrBlank()) {
			view.nameEditText.setText(initialName)
			view.clearImageView.visibility = View.VISIBLE
		}

		view.nameEditText.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable?) = Unit

			override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) = Unit

			// This runs on every edit, including the clear button's setText(""), so clearing the
			// field sends the listener an empty string.
			override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
				view.clearImageView.isVisible = !charSequence.isNullOrEmpty()
				onNameEnteredListener(charSequence.toString())
			}
		})

		with(view.nameEditText) {
			setOnEditorActionListener { _, actionId, _ ->
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Done reports the text once more, then hides the keyboard and dismisses with
					// state loss allowed. Returning true consumes the action, while other actions
					// fall through.
					onNameEnteredListener(text.toString())
					hideKeyboard()
					dismissAllowingStateLoss()
					true
				} else {
					false
				}
			}
			// The keyboard request is posted to the view's queue, so it runs after the dialog
			// content has been set up.
			post { view.nameEditText.showKeyboard() }
		}

		view.clearImageView.setOnClickListener {
			view.nameEditText.setText("")
		}

		dialog.window?.setBackgroundDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.background_dialog_rounded))
		dialog.setContentView(view)
	}
}
