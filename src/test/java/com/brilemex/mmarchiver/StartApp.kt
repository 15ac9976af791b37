/*
 * Smoke test of launching the real app. The rules reset state and open MainActivity on a fixed
 * 360x640 dp screen. The test then prints the semantics tree, draws the window to a PNG and checks
 * the main screen's texts.
 */
package com.brilemex.mmarchiver

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app as its manifest names it (MmArchiverApplication, MainActivity) under Robolectric, prints
 * the screen's texts and saves a picture of it to target/screen.png. Also the test of job J1.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @get:Rule(order = 0)
    val appRule = AppTestRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun showsTheMainScreen() {
        compose.waitForIdle()
        // Int.MAX_VALUE prints every depth, and the unmerged tree shows each text node on its own.
        println(compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE))

        // At xhdpi, 2 px per dp, the 360x640 dp screen gives a 720x1280 px bitmap. NATIVE graphics
        // mode makes draw produce real pixels.
        val view = compose.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The path is relative to the working folder, and the target folder must already exist or
        // opening the stream throws. PNG ignores the quality value of 100.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        compose.onNodeWithContentDescription("App icon").assertExists()
        for (text in listOf("Channel File Archiver", "Server URL", "Poll interval", "30", "min",
                "Show notifications", "Status", "Stopped", "Start")) {
            // onNodeWithText needs exactly one match, so each text must appear once on the screen.
            compose.onNodeWithText(text).assertExists()
        }
    }
}
