/*
 * Renders the launch screen to a PNG using Robolectric's native graphics, so drawing produces real
 * pixels. The activity and its dialog live in separate windows. The activity's decor view is drawn
 * first, then the dialog's decor view is drawn over it, centred.
 */
package cn.evdanor.lerediary

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import java.io.File

/**
 * The host's part, as the device would do it: launches the launcher activity and saves what the
 * screen shows, the open dialog over the activity, as target/screen.png. Run by name (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        val screen = Robolectric.buildActivity(SplashActivity::class.java).setup().get().window.decorView
        // Runs posted work, such as showing the dialog, before anything is drawn.
        shadowOf(Looper.getMainLooper()).idle()
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        val dialog: View? = ShadowDialog.getLatestDialog()?.window?.decorView
        if (dialog != null) {
            canvas.drawColor(0x99000000.toInt())
            // Centres the dialog: on a 1080×1920 screen an 800×600 dialog is shifted by 140 and
            // 660.
            canvas.translate((screen.width - dialog.width) / 2f, (screen.height - dialog.height) / 2f)
            dialog.draw(canvas)
        }
        // PNG is lossless, so the quality value has no effect. The target directory must already
        // exist, since `outputStream` does not create it.
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
