/*
 * Robolectric checks of app start. The first launch reaches TalksFragment and seeds six "somebody"
 * members, and a second launch adds none. A broken participant table still lets the app leave the
 * splash. Dialogs open before recreation are gone afterwards. The version 2 to 3 migration gives
 * three talks three distinct talk ids. Each test starts the config server first, and tearDown
 * stops Koin so the next test's application can start its own.
 */
package pro.apki.govoroon

import androidx.fragment.app.DialogFragment
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import io.reactivex.schedulers.Schedulers
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import pro.apki.govoroon.common.db.GovoroonDatabase
import pro.apki.govoroon.common.db.Migration2To3
import pro.apki.govoroon.common.widgets.dialog.DialogTitle
import pro.apki.govoroon.common.widgets.dialogs.DatePickerDialog
import pro.apki.govoroon.family.authorpicker.ChangeAuthorDialog
import pro.apki.govoroon.family.edit.member.dialog.BirthDatePickerDialog
import pro.apki.govoroon.family.edit.member.dialog.RelationPickerDialog
import pro.apki.govoroon.family.editmember.dialog.NameEditDialog
import pro.apki.govoroon.member.picker.MemberPickerSheet
import pro.apki.govoroon.member.repository.MemberRepository
import pro.apki.govoroon.participant.dialog.DeleteParticipantDialog
import pro.apki.govoroon.participant.dialog.EditDeleteDialog
import pro.apki.govoroon.theme.ButtonSheetDialog
import pro.apki.govoroon.talks.ui.main.TalksFragment

/** From RootActivity through the splash to the talks list, with the "somebody" members seeded once. */
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @After fun tearDown() { stopKoin() }

    /**
     * Loads every participant on the io scheduler, blocking the caller, and keeps only those
     * flagged isSomebody.
     */
    private fun somebodies() = GlobalContext.get().get<MemberRepository>().getParticipants().subscribeOn(Schedulers.io()).blockingGet()
        .filter { it.isSomebody }

    @Test fun launchShowsTalksAfterSplashAndSeedsSomebodyOnce() {
        Host.startConfigServer()
        val repository = GlobalContext.get().get<MemberRepository>()
        // Confirms the store starts empty, so any seeding seen later comes from this launch.
        assertTrue(repository.hasNoSomebody().subscribeOn(Schedulers.io()).blockingGet())
        val controller = Robolectric.buildActivity(RootActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.any { it is TalksFragment } })
        // The first launch creates exactly the members with ids 1 through 6.
        assertEquals(listOf(1, 2, 3, 4, 5, 6), somebodies().map { it.id }.sorted())
        assertFalse(repository.hasNoSomebody().subscribeOn(Schedulers.io()).blockingGet())

        val again = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        assertTrue(Host.waitFor { again.supportFragmentManager.fragments.any { it is TalksFragment } })
        // A second launch over the same data must not add duplicates, so the count stays at 6.
        assertEquals(6, somebodies().size)

        again.onBackPressed()
        // The talks list has nothing under it, so back finishes the activity.
        assertTrue(again.isFinishing)
    }

    @Test fun aFailedMemberCheckStillLeavesTheSplash() {
        Host.startConfigServer()
        // With the table gone, the member check fails. The splash must still hand over to the
        // talks list.
        GlobalContext.get().get<GovoroonDatabase>().openHelper.writableDatabase.execSQL("DROP TABLE participant") // a storage error
        val activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        assertTrue(Host.waitFor { activity.supportFragmentManager.fragments.any { it is TalksFragment } })
    }

    @Test fun dialogsOpenWhenTheActivityIsRecreatedCloseInsteadOfCrashing() {
        Host.startConfigServer()
        val controller = Robolectric.buildActivity(RootActivity::class.java).setup()
        assertTrue(Host.waitFor { controller.get().supportFragmentManager.fragments.any { it is TalksFragment } })
        // Nine different dialogs are each shown under their own tag, so all of them are in the
        // fragment manager together.
        listOf(ButtonSheetDialog(DialogTitle.ListItemTitle(R.string.photo_options_title), null, emptyList()),
            ChangeAuthorDialog {}, NameEditDialog("Name", "Your name", null) {}, DeleteParticipantDialog("Petya", 1, {}, {}),
            EditDeleteDialog(onEditClick = {}, onDeleteClick = {}), MemberPickerSheet(null, {}, {}),
            DatePickerDialog(R.string.choose_date, R.string.choose_age, { _, _, _ -> }, { _, _ -> }, Date(), 0, 10),
            BirthDatePickerDialog({ _, _, _ -> }, null, null, null), RelationPickerDialog({}, 1)
        ).forEachIndexed { i, dialog -> dialog.show(controller.get().supportFragmentManager, "dialog $i") }
        // Runs the looper so the show transactions commit before recreation.
        Host.waitFor(300) { false }

        // Recreating the activity makes the fragment manager rebuild every dialog from saved
        // state.
        val again = controller.recreate().get()
        Host.waitFor(300) { false }
        val fragments = again.supportFragmentManager.fragments
        assertTrue(fragments.any { it is TalksFragment })
        // None of the rebuilt dialogs may survive; only the ordinary screens remain.
        assertTrue(fragments.none { it is DialogFragment })
    }

    @Test fun upgradeFromVersion2GivesEachTalkItsOwnTalkId() {
        val version2 = object : SupportSQLiteOpenHelper.Callback(2) {
            // Creates the two version-2 tables the migration reads.
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE talk (id INTEGER PRIMARY KEY, title TEXT, date INTEGER, photoUri TEXT, emoji TEXT, showAgeOfParticipantId INTEGER)")
                db.execSQL("CREATE TABLE participant (id INTEGER PRIMARY KEY)")
            }
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {}
        }
        // A null name gives an in-memory database opened at version 2.
        val db = FrameworkSQLiteOpenHelperFactory().create(SupportSQLiteOpenHelper.Configuration
            .builder(RuntimeEnvironment.getApplication()).name(null).callback(version2).build()).writableDatabase
        // Inserts three talks with ids 1, 2 and 3.
        for (id in 1..3) db.execSQL("INSERT INTO talk VALUES (?, 'talk', 0, NULL, '', NULL)", arrayOf(id))
        Migration2To3().migrate(db)
        // Three distinct talk ids for three talks means none share one.
        assertEquals(3, db.query("SELECT DISTINCT COLUMN_TALK_ID FROM TALK_TABLE").count)
    }
}
