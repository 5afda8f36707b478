/*
 * Shows one talk, with its title, photo, date or age line, child avatars and quotes, coloured by
 * its bubble style, and lets the user share, edit or delete it, or step through whose age is
 * shown. Each onResume asks the presenter to load the talk by the id in the arguments, and the
 * result arrives through showTalk. showTalk stores talkWithStyle and then binds the header,
 * members and quotes in turn. The popup menu, dialogs, share actions and age cycling all read the
 * stored talkWithStyle, so they only work after the first showTalk. Deletion goes through the
 * presenter and ends in onTalkDeleted, which pops the screen.
 */
package pro.apki.govoroon.talk.view

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.squareup.picasso.Picasso
import java.io.FileOutputStream
import kotlinx.android.synthetic.main.fragment_talk_view.*
import kotlinx.android.synthetic.main.widget_popup_talk_view_menu.view.*
import org.koin.android.ext.android.inject
import pro.apki.govoroon.R
import pro.apki.govoroon.theme.ButtonSheetDialog.BottomSheet
import pro.apki.govoroon.ui.action.Action
import pro.apki.govoroon.ui.action.ColorScheme
import pro.apki.govoroon.ui.action.TextContainer
import pro.apki.govoroon.common.widgets.ImageFileCreator
import pro.apki.govoroon.common.widgets.RoundedImageView
import pro.apki.govoroon.common.widgets.dialog.DialogTitle.ListItemTitle
import pro.apki.govoroon.mvp.BaseFragment
import pro.apki.govoroon.participant.dialog.EditDeleteDialog
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Child as ChildQuote
import pro.apki.govoroon.talk.model.Other as OtherQuote
import pro.apki.govoroon.talk.model.QuoteWithoutAuthor
import pro.apki.govoroon.talk.model.Talk
import pro.apki.govoroon.talk.model.TalkWithStyle
import pro.apki.govoroon.talk.model.getDateOrAgeText
import pro.apki.govoroon.talks.edit.TalkEditFragment
import pro.apki.govoroon.utils.AvatarLoader
import pro.apki.govoroon.utils.applyInsets
import pro.apki.govoroon.utils.argument
import pro.apki.govoroon.utils.openScreen
import pro.apki.govoroon.utils.popBack
import pro.apki.govoroon.utils.putArgs

class TalkViewFragment : BaseFragment<TalkView, TalkPresenter>(R.layout.fragment_talk_view),
    TalkView {

    /**
     * Read from the same "EXTRA_TALK_ID" key that newInstance writes, so the two strings must stay
     * identical.
     */
    private val talkId: String by argument<String>("EXTRA_TALK_ID")
    /**
     * Assigned only in showTalk; any share, menu or owner action run before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var talkWithStyle: TalkWithStyle
    override val presenter: TalkPresenter by inject()
    /**
     * Lazy and held by the fragment rather than the view, so one adapter instance is reattached to
     * each newly created RecyclerView in onViewCreated.
     */
    private val quotesAdapter by lazy { QuotesAdapter() }

    companion object {
        /**
         * The only place the talk id argument is set; a fragment created without it has no id for
         * onResume to load.
         */
        fun newInstance(talkId: String) = TalkViewFragment().apply {
            putArgs("EXTRA_TALK_ID" to talkId)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupInsets()
        quotesRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        quotesRecyclerView.adapter = quotesAdapter
    }

    private fun setupInsets() {
        talkRootView.applyInsets()
        // Sets top and bottom padding to the system bar insets and keeps the existing left and
        // right padding; consuming the insets stops them from being passed on to child views.
        talkRootView.setOnApplyWindowInsetsListener { view, insets ->
            val topInset = insets.systemWindowInsetTop
            val bottomInset = insets.systemWindowInsetBottom

            view.setPadding(view.paddingLeft, topInset, view.paddingRight, bottomInset)
            insets.consumeSystemWindowInsets()
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading in onResume rather than onViewCreated also refreshes the talk after returning
        // from the edit screen.
        presenter.loadTalk(talkId)
    }

    /**
     * The bitmap takes the view's current laid-out size, and Bitmap.createBitmap throws if either
     * dimension is zero. The view's own background, or white when it has none, is painted first,
     * and then the view draws over it.
     */
    private fun drawViewToBitmap(view: View): Bitmap {
        val bitmap =
            Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val drawBackground = view.background
        if (drawBackground != null) {
            drawBackground.draw(canvas)
        } else {
            canvas.drawColor(Color.WHITE)
        }
        view.draw(canvas)
        return bitmap
    }

    /**
     * Builds plain share text: the title and a blank line, one line per quote, the emoji line if
     * any, then the exported-from string. Participants are keyed by id, so duplicate ids count
     * once.
     */
    private fun buildTalkText(): String {
        val talk = talkWithStyle.talk
        val membersMap = talk.participants.associateBy { it.id }

        return StringBuilder().apply {
            append(talk.title + "\n\n")
            talk.quotes.forEach { quote ->
                if (quote is QuoteWithoutAuthor) {
                    append(quote.text + "\n")
                } else {
                    // With more than two distinct participants, Child and Other quotes get an
                    // author prefix, e.g. Ann: "Hi". With two or fewer, every quote becomes "-Hi".
                    // A quote of any other type is not appended in the named branch.
                    if (membersMap.size > 2) {
                        if (quote is ChildQuote) append("${quote.author?.name}: \"${quote.text}\"\n")
                        if (quote is OtherQuote) append("${quote.author?.name}: \"${quote.text}\"\n")
                    } else {
                        append("-" + quote.text + "\n")
                    }
                }
            }
            if (talk.emoji.isNotEmpty()) {
                append(talk.emoji + "\n")
            }
            append("\n" + getString(R.string.exported_from))
        }.toString()
    }

    // Moves the owner to the next eligible member; after the last one the owner is cleared.
    private fun selectNextMember() {
        val talk = talkWithStyle.talk
        val members = talk.participants
            .asSequence()
            .filter { it.dateOfBirth != null }
            .distinctBy { it.id }
            .toList()

        if (members.isEmpty()) {
            // With no eligible members, the presenter is called only when an owner is set, which
            // avoids an update that changes nothing.
            if (talk.showAgeOfParticipant != null) presenter.updateAge(talk.talkId, null)
            return
        }

        val owner = talk.showAgeOfParticipant

        if (owner != null) {
            val ownerIndex = members.indexOfFirst { it.id == owner.id }

            if (ownerIndex == -1) {
                presenter.updateAge(talk.talkId, members.first())
            } else {
                if (ownerIndex == members.lastIndex) {
                    presenter.updateAge(talk.talkId, null)
                } else {
                    presenter.updateAge(talk.talkId, members[ownerIndex + 1])
                }
            }
        } else {
            presenter.updateAge(talk.talkId, members.first())
        }
    }

    private fun showShareOptions(hasPhoto: Boolean) {
        if (hasPhoto) {
            showPhotoShareDialog()
        } else showTextShareDialog()
    }

    /**
     * The cancel action has no handler and only closes the sheet. Delete sends the id of the
     * stored talk to the presenter, whose completion is reported through onTalkDeleted.
     */
    private fun showTalkOptionsDialog(talkTitle: String) {
        val actions = listOf(
            Action(TextContainer(R.string.cancel, ColorScheme.LIGHT)),
            Action(TextContainer(R.string.delete, ColorScheme.RED)) {
                presenter.deleteTalk(talkWithStyle.talk.id)
            }
        )
        BottomSheet.show(
            childFragmentManager,
            ListItemTitle(R.string.talks_options_title_text),
            getString(R.string.talks_options_subtitle_text, talkTitle),
            actions
        )
    }

    private fun showMoreDialog() {
        // The three callbacks open the share choice, open the edit screen with the current talk
        // and style, and open the delete confirmation. Each reads talkWithStyle when clicked, not
        // when the dialog is built.
        EditDeleteDialog(
            R.string.talks_options_title_text,
            { showShareOptions(!talkWithStyle.talk.photoUri.isNullOrEmpty()) },
            { openScreen(TalkEditFragment.newInstanceWithTalk(talkWithStyle)) },
            { showTalkOptionsDialog(talkWithStyle.talk.title) }
        ).show(childFragmentManager, EditDeleteDialog::class.java.simpleName)
    }

    private fun showPopupMenu() {
        // Focusable and outside-touchable, so a tap outside the popup dismisses it.
        val popup = PopupWindow(requireContext()).apply {
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.background_rounded_medium
                )
            )
        }

        // Inflated without a parent because the PopupWindow supplies the container. Clipping to
        // the background outline keeps the content inside the rounded corners.
        val container = LayoutInflater.from(requireContext())
            .inflate(
                R.layout.widget_popup_talk_view_menu,
                null
            )

        container.apply {
            outlineProvider = ViewOutlineProvider.BACKGROUND
            clipToOutline = true
        }

        popup.contentView = container
        // Each item dismisses the popup after opening its next dialog.
        container.shareTextView.setOnClickListener {
            showShareOptions(!talkWithStyle.talk.photoUri.isNullOrEmpty())
            popup.dismiss()
        }
        container.settingsTextView.setOnClickListener {
            showMoreDialog()
            popup.dismiss()
        }

        popup.showAsDropDown(menuImageView)
    }

    private fun showTextShareDialog() {
        val actions = listOf(
            Action(TextContainer(R.string.text_emoji, ColorScheme.LIGHT)) {
                shareTextIntent(buildTalkText())
            },
            Action(TextContainer(R.string.screenshot, ColorScheme.DARK)) {
                shareScreenshot()
            }
        )

        BottomSheet.show(
            childFragmentManager,
            ListItemTitle(R.string.choose_format_to_share),
            actions = actions
        )
    }

    /**
     * The photo option parses the stored photoUri string and attaches it to the share text.
     * Text-only and screenshot options are offered as in the dialog without a photo.
     */
    private fun showPhotoShareDialog() {
        val actions = listOf(
            Action(TextContainer(R.string.photo_text_emoji, ColorScheme.LIGHT)) {
                val text = buildTalkText()
                val photoUri = Uri.parse(talkWithStyle.talk.photoUri)
                shareImageIntent(text, photoUri)
            },
            Action(TextContainer(R.string.text_emoji, ColorScheme.LIGHT)) {
                shareTextIntent(buildTalkText())
            },
            Action(TextContainer(R.string.screenshot, ColorScheme.DARK)) {
                shareScreenshot()
            }
        )

        BottomSheet.show(
            childFragmentManager,
            ListItemTitle(R.string.choose_format_to_share),
            actions = actions
        )
    }

    /**
     * Copies the root view's drawing onto a black-filled bitmap of its measured size, so any
     * transparent pixels come out black. It then writes a PNG to a new file from ImageFileCreator
     * and shares it through a FileProvider URI.
     */
    private fun shareScreenshot() {
        val paint = Paint()

        val viewBitmap = drawViewToBitmap(talkRootView)
        val bitmap = Bitmap.createBitmap(
            talkRootView.measuredWidth,
            talkRootView.measuredHeight,
            Bitmap.Config.ARGB_8888
        )
        Canvas(bitmap).apply {
            drawColor(Color.BLACK)
            drawBitmap(viewBitmap, 0f, 0f, paint)
        }

        val photoFile = ImageFileCreator.createImageFile(requireContext())
        val fos = FileOutputStream(photoFile)

        fos.use {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, it)
        }

        // The authority is the package name plus ".provider" and must match the provider declared
        // for this app, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(
            requireContext(),
            requireContext().packageName + ".provider",
            photoFile
        )

        Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
        }.also {
            startActivity(Intent.createChooser(it, getString(R.string.share)))
        }
    }

    private fun shareTextIntent(text: String) {
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
        }.also {
            startActivity(Intent.createChooser(it, getString(R.string.share)))
        }
    }

    private fun shareImageIntent(text: String, uri: Uri) {
        Intent(Intent.ACTION_SEND).apply {
            type = "image/jpeg"
            putExtra(Intent.EXTRA_TEXT, text)
            putExtra(Intent.EXTRA_STREAM, uri)
            // Grants the chosen receiving app read access to the photo URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }.also {
            startActivity(Intent.createChooser(it, getString(R.string.share)))
        }
    }

    /**
     * The lint suppression covers String.capitalize, which uses the default locale.
     */
    @SuppressLint("DefaultLocale")
    private fun bindHeader(style: BubbleStyle, talk: Talk) {
        // Dark styles get white title and icon colours; all other styles get twilight.
        val titleColor =
            ContextCompat.getColor(requireContext(), if (style.isDark) R.color.white else R.color.twilight)
        val backgroundColor = style.getBackgroundColor()

        titleTextView.text = talk.title.capitalize()
        titleTextView.setTextColor(titleColor)

        viewNavigateBack.setOnClickListener { popBack() }
        viewNavigateBack.drawable.setTint(titleColor)

        talkRootView.setBackgroundColor(backgroundColor)
        toolbarView.setBackgroundColor(backgroundColor)

        // SRC_IN recolours the menu icon's opaque pixels with the title colour while keeping its
        // shape.
        menuImageView.colorFilter = PorterDuffColorFilter(titleColor, PorterDuff.Mode.SRC_IN)
        menuImageView.setOnClickListener { showPopupMenu() }
    }

    private fun bindMembers(style: BubbleStyle, talk: Talk) {
        val membersColor = ContextCompat.getColor(
            requireContext(),
            if (style.isDark) R.color.whiteTransparent else R.color.twilightTransparent
        )

        // The photo view is hidden when photoUri is null or empty, which is the same test used to
        // choose between the photo and text share dialogs.
        if (!talk.photoUri.isNullOrEmpty()) {
            photoImageView.visibility = View.VISIBLE
            Picasso.get().load(talk.photoUri).into(photoImageView)
        } else {
            photoImageView.visibility = View.GONE
        }

        timeTextView.setTextColor(membersColor)
        timeTextView.text = talk.getDateOrAgeText(requireContext())
        // Tapping the date or age line advances the age owner through the presenter; the new text
        // appears after the next showTalk.
        timeTextView.setOnClickListener { selectNextMember() }

        // Only child participants get avatars, ordered by ascending statusId.
        val avatars = talk.participants
            .filter { it.isChild }
            .sortedBy { it.statusId }
            .map { it.coloredAvatar }

        // Cleared first because showTalk runs on every resume, and adding again without clearing
        // would duplicate the avatars.
        membersView.removeAllViews()

        for (avatar in avatars) {
            val avatarView = RoundedImageView(requireContext()).apply {
                stroked = true
                setRightMargin()
            }
            AvatarLoader.load(avatarView, avatar)
            membersView.addView(avatarView)
        }
    }

    private fun bindQuotes(style: BubbleStyle, talk: Talk) {
        quotesAdapter.setStyle(style)
        quotesAdapter.setQuotes(talk.quotes)
        // An empty emoji leaves the text view's current text unchanged.
        if (talk.emoji.isNotEmpty()) {
            emojiTextView.text = talk.emoji
        }
    }

    /**
     * The talk must be stored before binding, because the click handlers set up during binding
     * read it later.
     */
    override fun showTalk(talkWithStyle: TalkWithStyle) {
        this.talkWithStyle = talkWithStyle
        // Destructures in declaration order, with the talk first and the bubble style second.
        val (talk, style) = talkWithStyle
        bindHeader(style, talk)
        bindMembers(style, talk)
        bindQuotes(style, talk)
    }

    override fun onTalkDeleted() {
        popBack()
    }
}
