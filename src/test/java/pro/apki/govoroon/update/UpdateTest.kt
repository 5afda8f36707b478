/*
 * Checks how the config's required and available version codes map to an update state, taking
 * 100020 as the running version, and the dialog RootActivity shows for each state. state() calls
 * UpdateStateMapper directly. startWithConfig instead writes the config as JSON into a temporary
 * folder and serves it with ConfigServer on port 8091. It also overrides the Koin Retrofit with
 * one pointed at that server, so the activity fetches this config as it starts.
 */
package pro.apki.govoroon.update

import android.content.DialogInterface
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import pro.apki.govoroon.Host
import pro.apki.govoroon.RootActivity
import pro.apki.govoroon.styles.model.Config
import pro.apki.govoroon.styles.model.Description
import pro.apki.govoroon.styles.model.Details
import pro.apki.govoroon.styles.model.Settings
import pro.apki.govoroon.styles.model.Version
import retrofit2.Retrofit
import server.ConfigServer

/** The config's version codes against the running 100020, and the prompt RootActivity shows for them. */
@RunWith(RobolectricTestRunner::class)
class UpdateTest {
    /**
     * Kept so that tearDown can stop the server; it stays null in tests that never start one.
     */
    private var server: HttpServer? = null

    /**
     * stop(0) frees port 8091 at once, so the next test can bind it again.
     */
    @After fun tearDown() { server?.stop(0); stopKoin() }

    private val link = "https://play.google.com/store/apps/details?id=pro.apki.govoroon"

    /**
     * Titles and texts contain "required" or "available", so the assertions show which branch the
     * mapper took; both descriptions are marked "ru".
     */
    private fun details(code: Long, what: String) = Details(code, Description("Update $what", "ru"), Description("$what text", "ru"))
    private fun config(required: Long, available: Long) =
        Config(Version(details(required, "required"), details(available, "available"), link), Settings(emptyList()))
    private fun state(required: Long, available: Long) =
        UpdateStateMapper.toState(RuntimeEnvironment.getApplication(), config(required, available))

    /**
     * Required wins whenever its code is above 100020, even when available is higher. Available
     * shows at 100021 with required at 100020. Equal codes give Unavailable, so both comparisons
     * are strict.
     */
    @Test fun requiredWinsOverAvailableAndBoundsAreAtRunningVersion() {
        assertEquals(UpdateState.Required("Update required", "required text", link), state(100021, 100030))
        assertEquals(UpdateState.Available("Update available", "available text", link), state(100020, 100021))
        assertEquals(UpdateState.Unavailable, state(100020, 100020))
    }

    /** Serves the config from a folder made here at a base_url the app is pointed at, starts RootActivity, returns its dialog. */
    private fun startWithConfig(required: Long, available: Long): Pair<RootActivity, AlertDialog> {
        val root = Files.createTempDirectory("config")
        // The file goes to app/settings/android.json, the path the app requests under its base
        // URL.
        File(root.toFile(), "app/settings").apply { mkdirs() }.resolve("android.json").writeText(Gson().toJson(config(required, available)))
        server = ConfigServer.start(root, 8091)
        val retrofit = GlobalContext.get().get<Retrofit>()
        // The current Retrofit is rebuilt with only its base URL changed and loaded with override.
        // This has to happen before the activity is built so that the activity gets it.
        loadKoinModules(module(override = true) { single { retrofit.newBuilder().baseUrl("http://127.0.0.1:8091/").build() } })
        val activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        assertTrue(Host.waitFor { ShadowDialog.getShownDialogs().any { it is AlertDialog } })
        return activity to ShadowDialog.getShownDialogs().single { it is AlertDialog } as AlertDialog
    }

    @Test fun requiredDialogCannotBeCancelledAndUpdateOpensStoreInCustomTab() {
        // Required 100021 is above the running version, so the dialog offers only Update, and
        // pressing back leaves it showing.
        val (activity, dialog) = startWithConfig(100021, 100030)
        assertEquals(listOf("Update required", "required text", "Update"), Host.texts(dialog.window!!.decorView))
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)

        // Update starts an ACTION_VIEW intent for the store link that carries a custom tabs
        // session extra, which is how a Custom Tab is opened.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(Host.waitFor { shadowOf(activity).peekNextStartedActivity() != null })
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(link, intent.dataString)
        assertTrue(intent.hasExtra(CustomTabsIntent.EXTRA_SESSION))
    }

    @Test fun availableDialogHasCancel() {
        // Required 100010 is below the running version and available 100021 is above it, so the
        // available dialog shows with Cancel, and Cancel closes it.
        val (_, dialog) = startWithConfig(100010, 100021)
        assertEquals(listOf("Update available", "available text", "Cancel", "Update"), Host.texts(dialog.window!!.decorView))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(Host.waitFor { !dialog.isShowing })
    }
}
