package it.dorriza.euleriaapp

import android.app.Application
import android.os.Looper
import java.io.File
import java.nio.file.Files
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment

/** Runs the web app stand-in (stubs/webapp/WebApp.java) in-process on a copy of its data folder. */
class WebAppStandIn(port: Int = 0, val data: File = Files.createTempDirectory("webapp").toFile()) {
    private val server = File("stubs/webapp/data").copyRecursively(data, overwrite = true)
        .let { WebApp.start(port, data.toPath()) }
    val url = "http://127.0.0.1:${server.address.port}/"
    val mails get() = File(data, "mail").listFiles()?.toList() ?: emptyList()

    fun stop() = server.stop(0)
}

/** Where SplashscreenActivity reads configurationGym.json. */
fun configurationFile(app: Application) =
    File(app.externalMediaDirs.firstOrNull() ?: app.getExternalFilesDir(null), "configurationGym.json")

/** Robolectric starts with no external storage volume, which Environment.isExternalStorageManager() reads. */
fun addExternalStorage() = ShadowEnvironment.addExternalDir("external")

/** Runs the main looper's due tasks until the answers of other threads make [done] true. */
fun waitUntil(what: String, done: () -> Boolean) {
    repeat(800) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(25)
    }
    fail("never happened: $what")
}
