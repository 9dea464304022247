package it.dorriza.euleriaapp

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import java.io.File
import java.net.URI
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The README's start command (`mvn -B -q test -Dtest=StartApp`, not part of the test run): runs the
 * web app stand-in on the port of stubs/webapp/configurationGym.json (data copied to
 * target/webapp-data), puts that file where the app reads it, launches the manifest's launcher
 * activity and drives the main looper, printing each screen and dialog it reaches. It answers as a
 * user would: later and continue on the update panel, continue offline, enter on the login screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val config = File("stubs/webapp/configurationGym.json")
        val url = Regex("\"webapp_url\"\\s*:\\s*\"([^\"]+)\"").find(config.readText())!!.groupValues[1]
        val webApp = WebAppStandIn(URI(url).port, File("target/webapp-data").apply { deleteRecursively() })
        config.copyTo(configurationFile(app), overwrite = true)
        addExternalStorage()
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        println("screen: ${launcher.component!!.className.substringAfterLast('.')} (web app stand-in at $url)")
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(launcher.component!!.className).asSubclass(Activity::class.java), launcher).setup().get()
        val seen = HashSet<Any>()
        for (step in 1..600) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
            val panel = activity.findViewById<View>(R.id.constraintDownload)
            if (panel?.visibility == View.VISIBLE && seen.add(panel)) {
                println("  update panel: a newer version can be downloaded; pressing later")
                activity.findViewById<Button>(R.id.appUpdateLaterButton).performClick()
            }
            val dialog = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && seen.add(it) }
            dialog?.let { println("  dialog: ${it.javaClass.simpleName}; pressing continue") }
            dialog?.findViewById<Button>(R.id.laterUpdateContinue)?.performClick()
            dialog?.findViewById<Button>(R.id.continueOffline)?.performClick()
            val next = generateSequence { shadowOf(app).nextStartedActivity }.lastOrNull { it.component != null }
                ?: continue
            activity = Robolectric.buildActivity(
                Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
            println("screen: ${activity.javaClass.simpleName} " +
                next.extras!!.keySet().sorted().joinToString(prefix = "(", postfix = ")") { "$it=${next.extras!!.get(it)}" })
            if (activity is MainActivity) break
            activity.findViewById<Button>(R.id.loginButton)?.performClick()
        }
        webApp.stop()
    }
}
