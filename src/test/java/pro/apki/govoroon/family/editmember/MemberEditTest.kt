/*
 * Robolectric checks of the member editor. One builds a new child field by field through its
 * dialogs and a gallery photo. One edits an existing member with a camera photo across activity
 * recreation. One checks the "Left to fill" line for all eight combinations of filled fields. The
 * helpers treat the editor as the activity's last fragment, find its dialogs in the editor's child
 * fragment manager, and read the visible texts from the decor view.
 */
package pro.apki.govoroon.family.editmember

import android.app.*
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.*
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.PicassoProvider
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.File
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import pro.apki.govoroon.*
import pro.apki.govoroon.family.FamilyFragment
import pro.apki.govoroon.family2.FamilyMember
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.talks.ui.main.TalksFragment
import pro.apki.govoroon.utils.openScreen

/** The member editor, new (from the family list) or existing, its dialogs and photo intents. */
@RunWith(RobolectricTestRunner::class)
class MemberEditTest {
    @After fun tearDown() { stopKoin() }

    /**
     * Kept so that a test can recreate the activity. After recreation, activity is reassigned to
     * the new instance.
     */
    private lateinit var controller: ActivityController<RootActivity>
    private lateinit var activity: RootActivity
    /**
     * Looked up on every use from the Koin context of the running application.
     */
    private val repo get() = GlobalContext.get().get<MemberRepository>()
    private fun editor() = activity.supportFragmentManager.fragments.last() as MemberEditFragment
    private fun texts() = Host.texts(activity.window.decorView)
    /**
     * Null when the editor has no dialog fragment or that fragment has no dialog yet.
     */
    private fun dialog() = editor().childFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull()?.dialog
    private fun click(id: Int) = activity.findViewById<View>(id)!!.performClick()
    /**
     * Waits until the dialog is actually showing before returning it.
     */
    private fun clickThenDialog(id: Int): Dialog = click(id).let { assertTrue(Host.waitFor { dialog()?.isShowing == true }); dialog()!! }
    /**
     * The bytes of a 4 by 4 bitmap encoded as PNG, used as photo content.
     */
    private fun png() = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    /**
     * `single` throws unless exactly one stored member has that name.
     */
    private fun stored(name: String) = repo.getParticipants().subscribeOn(Schedulers.io()).blockingGet().single { it.name == name }

    private fun start() {
        Host.startConfigServer()
        // Clears the FileProvider roots cached by an earlier test, so content uris resolve against
        // this test's directories.
        Host.forgetFileProviderRoots()
        Robolectric.setupContentProvider(PicassoProvider::class.java) // the host creates the manifest's providers
        controller = Robolectric.buildActivity(RootActivity::class.java).setup()
        activity = controller.get()
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.any { it is TalksFragment } })
    }

    /** Taps the avatar, then photo option 0 (camera) or 1 (gallery); returns the started intent. */
    private fun photoOption(position: Int): Intent {
        // The avatar tap opens a sheet of photo options as a RecyclerView.
        click(R.id.avatarImageView)
        val list = { dialog()?.findViewById<RecyclerView>(R.id.buttonsRecyclerView)?.findViewHolderForAdapterPosition(position) }
        assertTrue(Host.waitFor { list() != null })
        list()!!.itemView.performClick()
        // The intent the editor started in response to the option.
        return shadowOf(activity).nextStartedActivity
    }

    @Test fun newChildIsSavedThroughTheEditor() {
        start()
        activity.findViewById<Toolbar>(R.id.toolbar)!!.menu.performIdentifierAction(R.id.action_participant, 0)
        assertTrue(Host.waitFor { texts().contains("Add a member") })
        click(R.id.addMemberButton)
        // A new member starts as Daughter, with all three fields listed as missing.
        assertTrue(Host.waitFor { texts().containsAll(listOf("New member", "Daughter", "Left to fill: name, family status, birthday")) })

        val name = clickThenDialog(R.id.nameLayout).findViewById<EditText>(R.id.nameEditText)!!
        // Both the dialog title and the field hint are worded after the relation.
        assertEquals("Daughter's name" to "Your daughter's name", dialog()!!.findViewById<TextView>(R.id.titleTextView)!!.text.toString() to name.hint.toString())
        name.setText("Anna")
        // The keyboard's Done action saves the name and closes the dialog.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertTrue(Host.waitFor { dialog() == null && texts().contains("Left to fill: birthday") })

        (clickThenDialog(R.id.familyStatusLayout) as AlertDialog).listView.performItemClick(null, 1, 1)
        // Position 1 of the relation list is Son.
        assertTrue(Host.waitFor { dialog() == null && texts().containsAll(listOf("Son", "Birthday")) })
        // The avatar follows the status and switches to the son drawable.
        assertEquals(R.drawable.ic_son_colored, shadowOf(activity.findViewById<ImageView>(R.id.avatarImageView)!!.drawable).createdFromResId)

        (clickThenDialog(R.id.birthdayLayout) as DatePickerDialog).apply { updateDate(2015, 2, 3) }.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The picker's month is zero-based, so (2015, 2, 3) shows as "2015 March 3". With every
        // field filled, "Done" appears.
        assertTrue(Host.waitFor { dialog() == null && texts().containsAll(listOf("2015 March 3", "Done")) })
        val again = clickThenDialog(R.id.birthdayLayout) as DatePickerDialog // starts at the birthday set
        // The reopened picker starts at the stored date, with the month still given as 2.
        assertEquals(listOf(2015, 2, 3), again.datePicker.run { listOf(year, month, dayOfMonth) })
        again.dismiss()

        // Option 1 starts a chooser whose wrapped intent, in EXTRA_INTENT, asks for any image
        // content.
        val gallery = photoOption(1).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_GET_CONTENT to "image/*", gallery.action to gallery.type)
        // Delivers the gallery result directly, with request code 101 and a file uri pointing to a
        // real PNG.
        editor().onActivityResult(101, Activity.RESULT_OK, Intent().setData(Uri.fromFile(File.createTempFile("photo", ".png").apply { writeBytes(png()) })))

        click(R.id.doneButton)
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.last() is FamilyFragment && texts().contains("Anna") })
        val anna = stored("Anna")
        // Son is status 2. LocalDate months are 1-based, so March is 3 here.
        assertEquals(2 to LocalDate(2015, 3, 3).toDate(), anna.statusId to anna.dateOfBirth)
        // The photo has been copied and is referenced through the app's own provider authority. On
        // failure, the message shows the stored value.
        assertTrue(anna.avatar, anna.avatar.startsWith("content://pro.apki.govoroon.provider/"))
    }

    @Test fun existingMemberShowsChangesAfterACameraPhotoAndIsUpdated() {
        start()
        // Olga starts with a drawable avatar, status 3 and no birthday.
        val olga = repo.saveParticipant(FamilyMember(name = "Olga", avatar = "ic_mother", statusId = 3, dateOfBirth = null)).subscribeOn(Schedulers.io()).blockingGet()
        activity.openScreen(MemberEditFragment.newInstance(olga.id, olga.statusId)) // as the profile's "edit" opens it
        // "No changes" is shown until something differs from the stored member.
        assertTrue(Host.waitFor { texts().containsAll(listOf("Editing", "Olga", "Mother", "No changes")) })

        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "Camera" } }
        // Registers a camera activity so the capture intent resolves and the camera option is
        // offered.
        shadowOf(activity.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        val shot = photoOption(0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.action)
        activity = controller.recreate().get() // e.g. rotated while the camera app is open
        // After recreation, the editor again shows Olga with nothing changed.
        assertTrue(Host.waitFor { texts().containsAll(listOf("Olga", "No changes")) })
        // what the camera wrote behind EXTRA_OUTPUT
        shadowOf(activity.contentResolver).registerInputStream(shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)!!, png().inputStream())
        // The camera result carries no data. The photo is read from the EXTRA_OUTPUT uri
        // registered above, so the editor must still know that uri after recreation.
        editor().onActivityResult(102, Activity.RESULT_OK, null)
        // The new photo counts as a change, so "Save" replaces "No changes".
        assertTrue(Host.waitFor { !texts().contains("No changes") && texts().contains("Save") })

        click(R.id.saveButton)
        // The editor was opened straight from the talks list, so saving returns there.
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.last() is TalksFragment })
        // The status is unchanged, and the avatar now points to the copied photo.
        assertTrue(stored("Olga").run { statusId == 3 && avatar.startsWith("content://pro.apki.govoroon.provider/") })
    }

    @Test fun leftToFillNamesTheMissingFieldsInOrder() {
        start()
        activity.openScreen(MemberEditFragment.newInstance())
        assertTrue(Host.waitFor { texts().contains("New member") })
        val missing = listOf("name, family status, birthday", "name, family status", "name, birthday", "name",
            "family status, birthday", "family status", "birthday", null)
        for (has in 0..7) { // bits: name 4, family status 2, birthday 1
            // For example, has = 5 sets name and birthday, so missing[5] is "family status". has =
            // 3 sets family status and birthday, so only "name" is left.
            editor().updateValidity(has and 4 != 0, has and 2 != 0, has and 1 != 0)
            // When nothing is missing, the line is hidden, so takeIf gives null, which matches
            // missing[7].
            assertEquals(missing[has]?.let { "Left to fill: $it" }, activity.findViewById<TextView>(R.id.leftToFillTextView)!!.takeIf { it.isShown }?.text?.toString())
            // The Done button shows only when all three fields are filled.
            assertEquals(has == 7, activity.findViewById<View>(R.id.doneButton)!!.isShown)
        }
    }
}
