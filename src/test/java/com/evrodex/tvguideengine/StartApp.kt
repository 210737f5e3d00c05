package com.evrodex.tvguideengine

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

// The app's start command (README): mvn -q test -Dtest=StartApp
// The backend stand-in comes up, Robolectric creates MyApplication and the launcher activity from the manifest, the
// first-run dialog is answered once, and when Live Now has loaded, the screen is saved to target/home-screen.png and
// its text printed.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
class StartApp : AppTest() {

    @Test
    fun start() {
        // The first-run dialog must be answered before Live Now can load.
        val activity = AppDriver.launch().get()
        AppDriver.answerOnboarding(activity)
        val root = activity.window.decorView
        AppDriver.waitFor("Live Now from the backend") {
            AppDriver.shown<RecyclerView>(root).any { (it.adapter?.itemCount ?: 0) > 0 }
        }
        // The bitmap takes the root's laid-out size, which the qualifier sets. The NATIVE graphics
        // mode makes drawing produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/home-screen.png")
        // PNG is lossless, so the quality value 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}\n" + AppDriver.visibleText(root).joinToString("\n"))
    }
}
