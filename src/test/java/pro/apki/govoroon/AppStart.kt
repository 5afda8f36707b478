package pro.apki.govoroon

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import pro.apki.govoroon.talks.ui.main.TalksFragment

/**
 * Starts the app as its host would: the config server stand-in, then GovoroonApp and RootActivity
 * under Robolectric; waits for the splash to hand over, prints the screen's texts and writes
 * target/screen.png. Run by the README's start command (not part of the test suite).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    /**
     * Each Robolectric run starts the app anew, and Koin cannot be started twice.
     */
    @After fun tearDown() { stopKoin() }

    @Test fun start() {
        // The server has to be up before the activity starts.
        Host.startConfigServer()
        val activity = Robolectric.buildActivity(RootActivity::class.java).setup().get()
        Host.waitFor { activity.supportFragmentManager.fragments.any { it is TalksFragment } }
        // Never true, so this just runs the looper for a second to let the screen settle.
        Host.waitFor(1000) { false }
        val root = activity.window.decorView
        println("SCREEN: " + activity.supportFragmentManager.fragments.map { it.javaClass.simpleName })
        Host.texts(root).forEach { println("TEXT: $it") }
        // The decor view has its size after setup, so it can be drawn at full size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Relative to the working directory.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("PNG: target/screen.png ${root.width}x${root.height}")
    }
}
