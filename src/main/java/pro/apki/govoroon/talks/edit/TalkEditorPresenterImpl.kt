/*
 * Keeps the talk being edited, starting from the given talk and style, applies each edit coming
 * from the view, and reports results back through the view. Field setters replace talk with a
 * modified copy, while quote edits change its quotes list in place and set hasChanges. Styles are
 * loaded and the talk is saved through the interactors on an io thread, with results delivered on
 * the main thread and each subscription passed to addDisposable.
 */
package pro.apki.govoroon.talks.edit

import timber.log.Timber
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import pro.apki.govoroon.mvp.BasePresenter
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.styles.interactor.StylesInteractor
import pro.apki.govoroon.talk.interactor.TalkInteractor
import pro.apki.govoroon.talk.model.BubbleStyle
import pro.apki.govoroon.talk.model.Quote
import pro.apki.govoroon.talk.model.MutableQuote as QuoteWithAuthor
import pro.apki.govoroon.talk.model.QuoteWithoutAuthor
import pro.apki.govoroon.talk.model.TalkWithStyle
import pro.apki.govoroon.utils.DateFormatter
import kotlin.properties.Delegates

class TalkEditorPresenterImpl(
        private val initial: TalkWithStyle,
        private val talksInteractor: TalkInteractor,
        private val stylesInteractor: StylesInteractor
) : BasePresenter<TalkEditorView>(), TalkEditorPresenter {

    /**
     * Set by quote edits, because checkUnsavedChanges compares quotes with the initial talk only
     * by count, so text edits and reorders are caught only through this flag.
     */
    private var hasChanges = false
    private var talk = initial.talk

    // Style:
    private var style: BubbleStyle by Delegates.observable(initial.style) { _, _, style ->
        view?.showStyle(style)
        // Changing the style also moves its bubble id onto the talk, so the talk is saved with it.
        talk = talk.copy(styleId = style.bubbleId)
    }

    override fun setTitle(title: String) {
        talk = talk.copy(title = title)
        updateSaveState()
    }

    /**
     * Enables saving only when the title has at least 3 characters and there is at least one quote
     * and none is blank. For example, the title "Hi" disables saving whatever the quotes are, and
     * the title "Home" with quotes "a" and " " also disables it.
     */
    private fun updateSaveState() {
        val title = talk.title
        val quotes = talk.quotes

        if (title.isEmpty() || title.length < 3) {
            view?.setSaveEnabled(false)
        } else if (quotes.isEmpty() || quotes.any { it.text.isBlank() }) {
            view?.setSaveEnabled(false)
        } else {
            view?.setSaveEnabled(true)
        }
    }

    override fun setAge(age: String) {
        talk = talk.copy(age = age)
    }

    override fun setEmoji(emoji: String) {
        talk = talk.copy(emoji = emoji)
    }

    override fun setPhotoUri(photoUri: String?) {
        talk = talk.copy(photoUri = photoUri)
    }

    override fun setDate(date: String) {
        // Setting a date also clears any stored age; the date string goes through
        // DateFormatter.parse.
        talk = talk.copy(date = DateFormatter.parse(date), age = null)
    }

    override fun changeStyle(new: BubbleStyle) {
        this.style = new
    }

    /**
     * Errors are only logged; on success the whole list goes to showStyles.
     */
    override fun loadStyles() {
        addDisposable(stylesInteractor.getAllStyles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { Timber.e(it, "Error getting styles") }, onSuccess = { styles ->
                    view?.showStyles(styles)
                }))
    }

    override fun addMember(member: FamilyMember) {
        val quotes = talk.quotes

        // While any quote is blank, the view scrolls to that quote and no new quote is added.
        val emptyQuote = quotes.firstOrNull { it.text.isBlank() }
        if (emptyQuote != null) {
            view?.scrollToQuote(emptyQuote)
            return
        }

        val memberQuote: QuoteWithAuthor? = quotes.filterIsInstance<QuoteWithAuthor>().firstOrNull { it.author?.id == member.id }
        // showMemberAdded fires only for a member who has no authored quote yet; the new quote is
        // appended either way.
        if (memberQuote == null) {
            view?.showMemberAdded(member)
        }

        val quote = Quote.create(member, talk.id)
        quotes.add(quote)

        view?.focusQuote(quote)
        hasChanges = true
        updateSaveState()
    }

    override fun addEmptyQuote() {
        val firstEmptyQuote = talk.quotes.firstOrNull { it.text.isEmpty() }
        if (firstEmptyQuote != null) {
            view?.scrollToQuote(firstEmptyQuote)
            return
        }

        val quote = Quote.createStory(talk.id)
        talk.quotes.add(quote)

        view?.focusQuote(quote)
        hasChanges = true
        updateSaveState()
    }

    override fun replaceQuote(quote: Quote) {
        val list = talk.quotes
        // The quote must already be in the list: an unknown quoteId gives index -1, and the
        // assignment throws.
        val index = list.indexOfFirst { it.quoteId == quote.quoteId }
        list[index] = quote

        view?.updateQuoteView(quote)
        hasChanges = true
    }

    override fun updateQuote(quote: Quote) {
        val q = talk.quotes.firstOrNull { it.quoteId == quote.quoteId }
        if (q != null) {
            q.text = quote.text
            hasChanges = true
            updateSaveState()
        }
    }

    override fun removeQuote(position: Int) {
        val quotes = talk.quotes
        val quote = quotes[position]

        // The view is told before the removal, and the author check below runs on the list without
        // the removed quote.
        view?.onQuoteRemoved(position)
        quotes.removeAt(position)

        hasChanges = true
        updateSaveState()

        if (quote is QuoteWithoutAuthor) {
            return
        }

        // Quotes other than QuoteWithoutAuthor are cast to MutableQuote, and onMemberUnused fires
        // only if no remaining quote has the same author id.
        val member = (quote as QuoteWithAuthor).author
        if (member != null) {
            val usedElsewhere = quotes.any { it is QuoteWithAuthor && it.author?.id == member.id }
            if (!usedElsewhere) {
                view?.onMemberUnused(member)
            }
        }
    }

    override fun focusEmptyQuote() {
        // Prefer empty quote if possible
        val quote = talk.quotes.firstOrNull { it.text.isEmpty() }
        if (quote != null) {
            view?.scrollToQuote(quote)
        } else {
            // With no empty quote, the picker opens with the first participant whose isSomebody is
            // true, or with null if there is none.
            val me = talk.participants.firstOrNull { it.isSomebody }
            view?.showMemberPicker(me)
        }
    }

    override fun checkUnsavedChanges() {
        val initialTalk = this.initial.talk
        val initialStyle = this.initial.style

        // Despite its name, this also covers the date, photo, age and emoji.
        val titleDiffer = initialTalk.title != talk.title ||
                initialTalk.date != talk.date || initialTalk.photoUri != talk.photoUri ||
                initialTalk.age != talk.age || initialTalk.emoji != talk.emoji

        val styleDiffer = initialStyle != style
        // Quotes are compared by count here; a reorder shows up through hasChanges.
        val quotesDiffer = initialTalk.quotes.size != talk.quotes.size
        if (styleDiffer || hasChanges || titleDiffer || quotesDiffer) {
            view?.showUnsavedChanges()
        } else {
            view?.closeEditor()
        }
    }

    override fun save() {
        // Normalizing changes talk itself, so blank quotes are dropped and text is collapsed even
        // if the save then fails.
        normalizeTalk()

        addDisposable(
                talksInteractor.saveTalk(talk)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = {
                            Timber.e(it, "Unexpected error saving/updating talk")
                            view?.showSaveError()
                        }, onComplete = {
                            view?.onTalkSaved(talk.talkId)
                        }))
    }

    private fun normalizeTalk() {
        talk.quotes.removeAll { it.text.isBlank() }

        // Each remaining quote is replaced by its withText result, and the same list object is
        // refilled in place.
        val quotes = talk.quotes.map { it.withText(normalizeText(it.text)) }
        talk.quotes.clear()
        talk.quotes.addAll(quotes)

        talk = talk.copy(title = normalizeText(talk.title))
    }

    private fun normalizeText(text: String): String {
        // Runs of two or more newlines are collapsed into one, so "a\n\nb" becomes "a\nb", while a
        // single newline stays.
        return "[\\n]{2,}".toRegex().replace(text, "\n").trim()
    }

    override fun getTalk() = talk

    override fun swapQuotes(from: Quote, to: Quote) {
        val quotes = talk.quotes

        // Both quotes must be present, and their two positions trade entries; for example,
        // swapping a and c in [a, b, c] gives [c, b, a].
        val index1 = quotes.indexOfFirst { from.quoteId == it.quoteId }
        val index2 = quotes.indexOfFirst { to.quoteId == it.quoteId }

        val q1 = quotes[index1]
        val q2 = quotes[index2]

        quotes[index2] = q1
        quotes[index1] = q2
        hasChanges = true
    }
}
