package pro.apki.govoroon

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.FileProvider
import java.net.BindException
import java.nio.file.Paths
import org.robolectric.Shadows.shadowOf
import server.ConfigServer

/** The host's part in tests: runs the main looper while background work (io, delays) goes on. */
object Host {
    /** Starts the config server stand-in at base_url unless one already serves there. */
    fun startConfigServer() {
        try {
            // A BindException means the port is taken, e.g. by an earlier test in the same JVM,
            // whose server is then used.
            ConfigServer.start(Paths.get("stubs/server").toAbsolutePath(), ConfigServer.PORT)
        } catch (e: BindException) {
        }
    }

    fun waitFor(timeoutMs: Long = 5000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            // Runs posted main-thread work; the sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return true
            Thread.sleep(20)
        }
        // One last pass after the deadline; it returns false rather than throwing, so callers
        // assert.
        shadowOf(Looper.getMainLooper()).idle()
        return condition()
    }

    /** FileProvider caches its roots per authority for the JVM; each Robolectric test has new directories. */
    fun forgetFileProviderRoots() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
    }

    fun texts(view: View): List<String> = when {
        // Hidden subtrees add nothing; texts come depth-first in child order, so lists compare in
        // screen order.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
