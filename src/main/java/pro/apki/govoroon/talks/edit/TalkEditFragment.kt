/*
 * Runs the editor screen for one talk: its title, emoji, date or age, photo, participants and
 * quote list, all drawn in the talk's bubble style. The fragment is the passive half of a
 * presenter pair: user actions go to TalkEditorPresenter, which holds the working talk and calls
 * back through the TalkEditorView methods to change the views. The fragment keeps only view state
 * of its own, namely the pending camera file Uri and whether the keyboard scroll has already run.
 * Photos from the camera or gallery come back through onActivityResult, are copied to a local file
 * and reach the presenter as a string through showPhoto.
 */
package pro.apki.govoroon.talks.edit

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.view.children
import androidx.core.view.marginBottom
import androidx.core.view.updateLayoutParams
import androidx.core.widget.doOnTextChanged
import androidx.documentfile.provider.DocumentFile
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import com.squareup.picasso.Picasso
import java.io.File
import java.io.IOException
import kotlinx.android.synthetic.main.fragment_talk_edit.*
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import pro.apki.govoroon.R
import pro.apki.govoroon.mvp.BaseFragment
import pro.apki.govoroon.common.widgets.CharacterFilter
import pro.apki.govoroon.common.widgets.ImageFileCreator
import pro.apki.govoroon.common.widgets.RoundedImageView
import pro.apki.govoroon.common.widgets.dialogs.DatePickerDialog
import pro.apki.govoroon.common.widgets.dialog.DialogTitle.ListItemTitle
import pro.apki.govoroon.common.widgets.swipe.DragSwipeCallback
import pro.apki.govoroon.theme.ButtonSheetDialog.BottomSheet
import pro.apki.govoroon.ui.action.Action
import pro.apki.govoroon.ui.action.ColorScheme
import pro.apki.govoroon.ui.action.TextContainer
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.family.editmember.MemberEditFragment
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Child as ChildQuote
import pro.apki.govoroon.talk.model.Other as OtherQuote
import pro.apki.govoroon.talk.model.Quote
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talk.model.TalkWithStyle
import pro.apki.govoroon.talk.model.parseAgeRange
import pro.apki.govoroon.family.authorpicker.ChangeAuthorDialog
import pro.apki.govoroon.member.picker.MemberPickerSheet
import pro.apki.govoroon.quote.adapter.QuoteAdapter
import pro.apki.govoroon.quote.adapter.SwipeActionCallback
import pro.apki.govoroon.family.stylepicker.StylePickerPopup
import pro.apki.govoroon.talk.view.TalkViewFragment
import pro.apki.govoroon.talks.ui.main.TalksFragment
import pro.apki.govoroon.utils.DateFormatter
import pro.apki.govoroon.utils.addFragment
import pro.apki.govoroon.utils.argument
import pro.apki.govoroon.utils.popBack
import pro.apki.govoroon.utils.configureTextInput
import pro.apki.govoroon.utils.dpToPx
import pro.apki.govoroon.utils.applyInsets
import pro.apki.govoroon.utils.hideKeyboard
import pro.apki.govoroon.utils.AvatarLoader
import pro.apki.govoroon.utils.putArgs
import pro.apki.govoroon.utils.replaceFragment
import pro.apki.govoroon.utils.showKeyboard
import pro.apki.govoroon.utils.toLocalFile
import pro.apki.govoroon.utils.vibrate

/**
 * Both factories store the talk under "EXTRA_TALK", and initial, the presenter and the swipe
 * callback all read that argument, so the fragment has to be created through one of them.
 */
class TalkEditFragment : BaseFragment<TalkEditorView, TalkEditorPresenter>(R.layout.fragment_talk_edit), TalkEditorView {

    companion object {
        /**
         * Starts a new talk built from the given default style.
         */
        fun newInstance(defaultStyle: BubbleStyle): TalkEditFragment {
            val fragment = TalkEditFragment()
            fragment.putArgs("EXTRA_TALK" to TalkWithStyle.fromStyle(defaultStyle))
            return fragment
        }

        /**
         * Opens an existing talk, together with its style, for editing.
         */
        fun newInstanceWithTalk(talk: TalkWithStyle): TalkEditFragment {
            val fragment = TalkEditFragment()
            fragment.putArgs("EXTRA_TALK" to talk)
            return fragment
        }
    }

    /**
     * Read from the arguments on first use and never updated, so later edits exist only in the
     * presenter.
     */
    private val initial: TalkWithStyle by argument<TalkWithStyle>("EXTRA_TALK")

    /**
     * The injected presenter receives the initial talk as its parameter, so it starts from the
     * same data the views are bound to.
     */
    override val presenter: TalkEditorPresenter by inject { parametersOf(initial) }
    /**
     * The three callbacks route adapter events: tapping an author opens the author picker, edits
     * go to updateQuote, and a drag hands both quotes to moveQuote.
     */
    private val quotesAdapter by lazy {
        QuoteAdapter(
            { openMemberPicker(it) },
            { presenter.updateQuote(it) },
            { from, to -> moveQuote(from, to) }
        )
    }

    /**
     * Built lazily because it needs a context. Its colour comes from the initial style and is
     * retinted in showStyle when the style changes. A finished swipe only asks the presenter to
     * remove the quote; the row goes away later through onQuoteRemoved.
     */
    private val swipeActionCallback by lazy {
        val color = initial.style.getDestructiveColor()
        val icon = ContextCompat.getDrawable(requireContext(), R.drawable.ic_trash)!!
        val background = ContextCompat.getDrawable(requireContext(), R.drawable.background_rounded_start_r28)!!
        SwipeActionCallback(color, icon, background) { presenter.removeQuote(it) }
    }

    /**
     * Set by openCamera before the camera starts and read when request 100 returns.
     */
    private var talkPhotoUri: Uri? = null
    /**
     * False until a scroll to the bottom has run after the keyboard opened.
     */
    private var scrolledToBottom: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The camera writes to talkPhotoUri, so it is kept when the screen is recreated meanwhile.
        talkPhotoUri = savedInstanceState?.getParcelable("talkPhotoUri")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("talkPhotoUri", talkPhotoUri)
    }

    /**
     * The text watchers are attached before bindTalk fills the fields, so setting the initial
     * title and emoji also reports them to the presenter, and showPhoto does the same for the
     * photo.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupInsets()
        setupListeners()
        observeKeyboard(view)
        bindTalk(initial.talk)
        showStyle(initial.style)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled camera or gallery result returns here, so showPhoto is not reached and the
        // current photo stays.
        if (resultCode != Activity.RESULT_OK) return
        val uri: Uri? = when (requestCode) {
            // Camera result: the image written to talkPhotoUri is copied to a local file and the
            // temporary document is then deleted. When talkPhotoUri is null the result is null,
            // which clears the photo below.
            100 -> {
                talkPhotoUri?.let {
                    val res = requireContext().toLocalFile(it)
                    when (val file = DocumentFile.fromSingleUri(requireContext(), it)) {
                        null -> Unit
                        else -> { file.delete() }
                    }
                    res
                }
            }
            // Gallery result: the picked content Uri is copied into a local file; a result without
            // a data Uri gives null.
            101 -> {
                data?.data?.run { requireContext().toLocalFile(this) }
            }
            else -> throw IllegalArgumentException("Unknown request code $requestCode")
        }
        showPhoto(uri?.toString())
    }

    /**
     * Called from the member picker sheet; the presenter decides what adding the member changes.
     */
    fun onMemberSelected(member: FamilyMember) {
        presenter.addMember(member)
    }

    private fun setupInsets() {
        talksRootView.applyInsets()
        // The top system inset becomes the root's top padding, and consuming the insets keeps
        // child views from applying it again.
        talksRootView.setOnApplyWindowInsetsListener { v, insets ->
            v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
            insets.consumeSystemWindowInsets()
        }
    }

    @SuppressLint("DefaultLocale")
    private fun setupListeners() {
        talksRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        talksRecyclerView.adapter = quotesAdapter
        // Two touch helpers share the list: the one built on the adapter handles dragging, the
        // other swipe-to-delete.
        ItemTouchHelper(DragSwipeCallback(quotesAdapter)).attachToRecyclerView(talksRecyclerView)
        ItemTouchHelper(swipeActionCallback).attachToRecyclerView(talksRecyclerView)

        // Close and system back both go to checkUnsavedChanges, so the presenter chooses between
        // closing at once and asking first through showUnsavedChanges.
        closeButton.setOnClickListener { presenter.checkUnsavedChanges() }
        // Saves directly until the presenter first calls setSaveEnabled, which replaces this
        // listener.
        doneImageView.setOnClickListener { presenter.save() }
        makePhotoImageView.setOnClickListener {
            // The options sheet offers deletion only when the presenter's talk already has a
            // photo.
            val showAddPhoto = presenter.getTalk().photoUri.isNullOrEmpty()
            showPhotoOptions(showAddPhoto)
        }
        // Clipping to the background outline gives the change-photo view the shape of its
        // background.
        changePhotoView.outlineProvider = ViewOutlineProvider.BACKGROUND
        changePhotoView.clipToOutline = true
        changePhotoImageView.setOnClickListener {
            val showAddPhoto = presenter.getTalk().photoUri.isNullOrEmpty()
            showPhotoOptions(showAddPhoto)
        }
        customizeImageView.setOnClickListener { presenter.loadStyles() }
        dateLinearLayout.setOnClickListener {
            requireActivity().hideKeyboard()
            showDatePicker()
        }
        addQuoteTextView.setOnClickListener {
            requireActivity().hideKeyboard()
            presenter.focusEmptyQuote()
        }
        descriptionTextView.setOnClickListener { presenter.addEmptyQuote() }
        // Appends a filter to the field's existing ones instead of replacing them.
        emojiEditText.filters += CharacterFilter()
        emojiEditText.doOnTextChanged { text, _, _, _ -> presenter.setEmoji(text.toString()) }
        titleEditText.configureTextInput()
        titleEditText.doOnTextChanged { text, _, _, _ -> presenter.setTitle(text.toString().trim()) }
        // The callback is tied to this fragment's lifecycle, so it handles back only while the
        // fragment is at least started and is dropped when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) { override fun handleOnBackPressed() = presenter.checkUnsavedChanges() })
    }


    @SuppressLint("DefaultLocale")
    private fun bindTalk(talk: Talk) {
        titleEditText.setText(talk.title.trim())
        dateTextView.text = talk.ageOrDate
        // A blank emoji leaves the field as the layout defines it.
        if (talk.emoji.isNotBlank()) emojiEditText.setText(talk.emoji)
        showPhoto(talk.photoUri)
        quotesAdapter.setQuotes(talk.quotes)
        showMembers(talk.participants)
    }


    private fun showPhoto(uri: String?) {
        // An empty string is treated like null: the photo frame is hidden and the image cleared.
        if (uri.isNullOrEmpty()) {
            talksEditPhotoView.visibility = View.GONE
            talksImageView.setImageDrawable(null)
        } else {
            talksEditPhotoView.visibility = View.VISIBLE
            // Picasso loads asynchronously, so the image can appear after this method returns.
            Picasso.get()
                .load(uri).into(talksImageView)
        }
        // The presenter is updated on every call, including null. So "delete photo" and a failed
        // pick both clear the stored photo.
        presenter.setPhotoUri(uri)
    }

    private fun openMemberPicker(quote: Quote) {
        // The chosen author is set only on child and other quotes; a quote of any other type
        // reaches replaceQuote unchanged.
        ChangeAuthorDialog.show(childFragmentManager) {
            when (quote) {
                is ChildQuote -> quote.author = it
                is OtherQuote -> quote.author = it
                else -> Unit
            }
            presenter.replaceQuote(quote)
        }
    }

    private fun openCamera() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            takePictureIntent.resolveActivity(requireContext().packageManager)?.also {
                var photoFile: File? = null
                try {
                    // When the file cannot be created, photoFile stays null and the camera is not
                    // started.
                    photoFile = ImageFileCreator.createImageFile(requireContext())
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    ex.printStackTrace()
                }
                if (photoFile != null) {
                    // The authority is the package name plus ".provider" and has to match the
                    // FileProvider declared for the app.
                    val photoURI: Uri = FileProvider.getUriForFile(
                        requireContext(),
                        requireContext().packageName + ".provider",
                        photoFile
                    )
                    // Kept in a field, and saved across recreation, because with EXTRA_OUTPUT the
                    // camera's result intent does not carry the image location.
                    talkPhotoUri = photoURI

                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                    takePictureIntent.putExtra("BUNDLE_LAST_REQUEST_ID", 100)
                    // Lets the camera app write into the provider Uri.
                    takePictureIntent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    startActivityForResult(takePictureIntent, 100)
                }
            }
        }
    }

    private fun openGallery() {
        Intent(Intent.ACTION_GET_CONTENT).apply {
            type = "image/*"
            // The result comes back under request 101; the chooser title uses R.string.edit.
            startActivityForResult(Intent.createChooser(this, getString(R.string.edit)), 101)
        }
    }

    private fun showPhotoOptions(addPhoto: Boolean) {
        val options = mutableListOf(
            Action(
                text = TextContainer(R.string.take_a_photo, ColorScheme.LIGHT),
                onClickListener = { openCamera() }),
            Action(
                text = TextContainer(R.string.choose_from_photo_library, ColorScheme.DARK),
                onClickListener = { openGallery() }
            )
        )
        // Delete is offered only when a photo exists, and it calls showPhoto with null.
        if (!addPhoto) options += Action(
            text = TextContainer(R.string.delete_photo, ColorScheme.RED),
            onClickListener = { showPhoto(null) })
        BottomSheet.show(childFragmentManager, ListItemTitle(R.string.photo_options_title), actions = options)
    }

    private fun showDatePicker() {
        val talk = presenter.getTalk()
        // When parseAgeRange gives null, both age bounds are passed as null.
        val (min, max) = talk.parseAgeRange() ?: (null to null)
        val date = talk.date
        DatePickerDialog.show(childFragmentManager,
            titleDate = R.string.choose_date,
            titleAge = R.string.choose_age,
            onDateSelected = { year, month, day ->
                showDate(year, month, day)
            },
            onAgeSelected = { year, month ->
                showAge(year, month)
            },
            dateUntil = date,
            minAge = min,
            maxAge = max
        )
    }

    /**
     * Called once from onViewCreated and again by the presenter when the style changes. Dark
     * styles get a white foreground, other styles twilight, with the transparent variant used for
     * the title hint.
     */
    override fun showStyle(style: BubbleStyle) {
        val isDark = style.isDark
        val dynamicColorFG = ContextCompat.getColor(requireContext(), if (isDark) R.color.white else R.color.twilight)
        val alphaDynamicColor = ContextCompat.getColor(requireContext(), if (isDark) R.color.whiteTransparent else R.color.twilightTransparent)

        talksRootView.setBackgroundColor(style.getBackgroundColor())
        toolbarView.setBackgroundColor(style.getBackgroundColor())
        closeButton.setColorFilter(dynamicColorFG)
        customizeImageView.setColorFilter(dynamicColorFG)
        makePhotoImageView.setColorFilter(dynamicColorFG)
        doneImageView.setColorFilter(dynamicColorFG)
        titleEditText.setTextColor(dynamicColorFG)
        titleEditText.setHintTextColor(alphaDynamicColor)
        dateTextView.setTextColor(dynamicColorFG)
        calendarImageView.drawable.setTint(dynamicColorFG)
        quotesAdapter.setStyle(style)
        swipeActionCallback.setBackgroundTint(style.getDestructiveColor())
    }

    /**
     * Keeps the bottom bar and content above the soft keyboard by measuring the visible window
     * frame on every layout pass.
     */
    private fun observeKeyboard(rootView: View) {
        val globalListener = ViewTreeObserver.OnGlobalLayoutListener {
            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            val screenHeight = rootView.rootView.height
            // r.bottom is the position above soft keypad or device button.
            // if keypad is shown, the r.bottom is smaller than that before.
            var keypadHeight = screenHeight - (r.bottom - r.top)
            // Example: screen height 2000 and frame 0 to 1200 give 800. Subtracting 72dp, which is
            // 216 px at density 3, leaves 584. That is above 500, so both margins become 584. With
            // no keyboard, a frame of 0 to 1900 gives 100 − 216, a negative value that becomes 0.
            keypadHeight = keypadHeight - requireContext().dpToPx(72)
            // The threshold is in pixels, and any value at or below it counts as no keyboard.
            if (keypadHeight <= 500) keypadHeight = 0
            // Only a changed margin is set: setting it requests a layout, which would call this
            // listener again without end.
            if (bottomView.marginBottom != keypadHeight) bottomView.updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = keypadHeight }
            if (contentView.marginBottom != keypadHeight) contentView.updateLayoutParams<ViewGroup.MarginLayoutParams> { bottomMargin = keypadHeight }
            // Scrolls to the bottom once per keyboard opening. focusQuote clears the flag so
            // that the next new quote scrolls into view again.
            if (keypadHeight != 0 && !scrolledToBottom) {
                // Posted so the scroll runs after the layout that applied the new margins.
                talksScrollView.post {
                    talksScrollView.scrollTo(0, talksScrollView.bottom)
                    scrolledToBottom = true
                }
            }
        }
        rootView.viewTreeObserver.addOnGlobalLayoutListener(globalListener)

        // The global layout listener is removed on detach, so it does not outlive this view; a
        // view not yet attached (as in onViewCreated) keeps it until it is attached and detached.
        rootView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                rootView.removeOnAttachStateChangeListener(this)
                rootView.viewTreeObserver.removeOnGlobalLayoutListener(globalListener)
            }
        })
    }

    /**
     * Appends one avatar per member, each tagged with the member id, then an untagged plus button
     * if the row has fewer than four children. Two members give three children including the plus;
     * four members leave no plus.
     */
    private fun showMembers(members: List<FamilyMember>) {
        val hasMembers = members.isNotEmpty()
        if (hasMembers) {
            // With no members, visibility stays as the layout defines it.
            quotesScrollView.visibility = View.VISIBLE
            addQuoteTextView.visibility = View.GONE
        }

        members.forEach { member ->
            RoundedImageView(requireContext()).apply {
                setRightMargin()
                AvatarLoader.load(this, member.coloredAvatar)
                setOnClickListener {
                    // Tapping an avatar hands the same member to addMember again.
                    presenter.addMember(member)
                }
                // The tag links the avatar to its member for onMemberUnused, and the plus button
                // is the child without one.
                tag = member.id
                membersView.addView(this)
            }
        }

        if (membersView.childCount < 4) {
            val plus = RoundedImageView(requireContext()).apply {
                setPaintStrokeWidth(2)
                stroked = true
                setImageResource(R.drawable.ic_plus_small)
                setPadding(4)
                setRightMargin()
                setOnClickListener { presenter.focusEmptyQuote() }
            }
            membersView.addView(plus)
        }
    }

    private fun showDate(year: Int, month: Int, day: Int) {
        // The presenter stores the same formatted text that is shown, not the numbers.
        val date = DateFormatter.formatDate(requireContext(), year, month, day)
        dateTextView.text = date
        presenter.setDate(date)
    }

    private fun showAge(year: Int, month: Int) {
        // The month is passed before the year here. In showDate the argument order is year,
        // month, day.
        val age = DateFormatter.formatAge(requireContext(), month, year)
        dateTextView.text = age
        presenter.setAge(age)
    }

    private fun moveQuote(from: Quote, to: Quote) {
        presenter.swapQuotes(from, to)
    }

    /**
     * Adds the quote to the adapter and clears scrolledToBottom so the keyboard listener scrolls
     * again. The keyboard is opened in a posted task, so it runs after the current message.
     */
    override fun focusQuote(quote: Quote) {
        quotesAdapter.addQuote(quote)
        scrolledToBottom = false
        requireView().post { requireActivity().showKeyboard() }
    }

    /**
     * Member may be null. The edit fragment for a new member gets this fragment as its target
     * fragment.
     */
    override fun showMemberPicker(member: FamilyMember?) {
        MemberPickerSheet.show(
            childFragmentManager,
            member = member,
            onMemberClicked = { onMemberSelected(it) },
            onNewMemberClicked = {
                addFragment(MemberEditFragment.newInstance(statusId = it).apply {
                    setTargetFragment(this@TalkEditFragment, 0)
                })
            })
    }

    /**
     * Cancel has no click action of its own; Close pops the editor without saving.
     */
    override fun showUnsavedChanges() {
        val actions = listOf(
            Action(
                text = TextContainer(R.string.cancel, ColorScheme.LIGHT)
            ),
            Action(
                text = TextContainer(R.string.close, ColorScheme.DARK),
                onClickListener = { popBack() })
        )
        BottomSheet.show(childFragmentManager, ListItemTitle(R.string.dialog_close_without_saving), actions = actions)
    }

    /**
     * After a successful save the editor is replaced by the view screen for the saved talk id.
     */
    override fun onTalkSaved(talkId: String) {
        replaceFragment(TalkViewFragment.newInstance(talkId), TalksFragment::class)
    }

    override fun showSaveError() {
        // The editor stays open with the talk as it is, so saving can be tried again.
        Toast.makeText(requireContext(), R.string.talk_save_error, Toast.LENGTH_LONG).show()
    }

    /**
     * Refreshes the quote's row and vibrates the device; no scrolling happens here.
     */
    override fun scrollToQuote(quote: Quote) {
        quotesAdapter.refreshQuote(quote)
        requireContext().vibrate(300L)
    }

    /**
     * The keyboard is hidden before the popup opens. The popup is anchored to the customize button
     * and receives initial.style, the style from the arguments.
     */
    override fun showStyles(styles: List<BubbleStyle>) {
        requireActivity().hideKeyboard()
        StylePickerPopup.show(customizeImageView, styles, initial.style) { style ->
            presenter.changeStyle(style)
        }
    }

    override fun closeEditor() {
        popBack()
    }

    /**
     * The index is taken as a position in the adapter's list.
     */
    override fun onQuoteRemoved(index: Int) {
        quotesAdapter.removeQuote(index)
    }

    /**
     * Replaces the done button's listener. While saving is disabled, a tap shows the requirements
     * dialog instead of saving.
     */
    override fun setSaveEnabled(enabled: Boolean) {
        doneImageView.setOnClickListener {
            if (enabled) presenter.save() else RequirementsDialogFragment.show(childFragmentManager)
        }
    }

    /**
     * Removes the avatar whose tag equals the member id. A single remaining child is taken to be
     * the plus button, so the row is hidden and the add-quote text shown. Otherwise the plus
     * button is put back if it is missing, as after the row was full. Example: four avatars with
     * no plus lose one, which leaves three tagged children, so a plus is added and the count is
     * four again.
     */
    override fun onMemberUnused(member: FamilyMember) {
        membersView.children.forEach {
            if (it.tag == member.id) {
                membersView.removeView(it)
            }
        }
        if (membersView.childCount == 1) {
            quotesScrollView.visibility = View.GONE
            addQuoteTextView.visibility = View.VISIBLE
        } else {
            // The add button is the only child without a tag
            val shouldAddMemberIcon = !membersView.children.any { it.tag == null }
            if (shouldAddMemberIcon) {
                RoundedImageView(requireContext()).apply {
                    setPaintStrokeWidth(2)
                    stroked = true
                    setImageResource(R.drawable.ic_plus_small)
                    setPadding(4)
                    setRightMargin()
                    setOnClickListener { presenter.focusEmptyQuote() }
                    membersView.addView(this)
                }
            }
        }
    }

    override fun updateQuoteView(quote: Quote) {
        quotesAdapter.rebindQuote(quote)
    }

    /**
     * The trailing untagged plus button is removed first, so the new avatar goes before it, and it
     * returns only while the row is under four children. Example: two avatars and a plus drop to
     * two children, the new avatar makes three, and the plus makes four. With three avatars and a
     * plus, the fourth avatar makes four and no plus returns.
     */
    override fun showMemberAdded(member: FamilyMember) {
        quotesScrollView.visibility = View.VISIBLE
        addQuoteTextView.visibility = View.GONE
        if (membersView.children.lastOrNull()?.tag == null) {
            membersView.removeViewAt(membersView.childCount - 1)
        }

        RoundedImageView(requireContext()).apply {
            setRightMargin()
            AvatarLoader.load(this, member.coloredAvatar)
            setOnClickListener {
                presenter.addMember(member)
            }
            tag = member.id
            membersView.addView(this)
        }
        if (membersView.childCount < 4) {
            val plus = RoundedImageView(requireContext()).apply {
                setPaintStrokeWidth(2)
                stroked = true
                setImageResource(R.drawable.ic_plus_small)
                setPadding(4)
                setRightMargin()
                setOnClickListener { presenter.focusEmptyQuote() }
            }
            membersView.addView(plus)
        }
    }

    /**
     * Only calls the base class; the keyboard listener removes itself when the root view detaches.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
