/*
 * Robolectric tests of the splash screen's start-up. They cover how the configuration file becomes
 * Constants, the version check against a web app the test runs, the offline dialog, the crash-log
 * mail, the update download and signed-apk install, the later-update dialog, the product modules
 * and the choice of the next screen. Each test writes a configuration pointing at webApp before it
 * launches. Launched activities are inspected through private fields read by reflection, and the
 * main looper is advanced by hand, so waits are looper time. After each test the web app is
 * stopped and the module flags are cleared, since Utils keeps them across tests.
 */
package it.dorriza.euleriaapp

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.net.ConnectivityManager
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.Button
import it.dorriza.euleriaapp.utils.Constants
import it.dorriza.euleriaapp.utils.KotlinLogger
import it.dorriza.euleriaapp.utils.Resource
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.view.LaterUpdateDialog
import it.dorriza.euleriaapp.view.OfflineInfo
import it.dorriza.euleriaapp.viewmodels.NetworkViewModel
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashscreenActivityTest {
    /**
     * Read each time, because Robolectric gives every test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as GymApplication
    /**
     * The web app the tests talk to: url is its address, data the folder it serves files from, and
     * mails the folders of the mails it has received.
     */
    private val webApp = WebAppStandIn()
    /**
     * The folder KotlinLogger writes its day files to in these tests.
     */
    private val logDir get() = File(app.getExternalFilesDir(null), "log")

    @Before
    fun configure() {
        addExternalStorage()
        // Written before each test, so every launch reads webApp.url unless a test writes another
        // configuration.
        configure(webApp.url)
    }

    @After
    fun stop() {
        webApp.stop()
        clearModules()
    }

    /**
     * The configuration JSON with the given URL, product code xD and center; the parent folders
     * are made first so the write cannot fail for a missing folder.
     */
    private fun configure(url: String, center: String = "center1") =
        configurationFile(app).apply { parentFile!!.mkdirs() }
            .writeText("""{"webapp_url":"$url","product_code":"xD","center_link_code":"$center"}""")

    /**
     * setup() takes the activity through create, start and resume.
     */
    private fun launch(): SplashscreenActivity =
        Robolectric.buildActivity(SplashscreenActivity::class.java).setup().get()

    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.field(name: String) =
        javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

    /** The version check answered and the stored sessions are read. */
    private fun SplashscreenActivity.ready() = waitUntil("version answer") {
        // Success and Error both count as answered; only null and Loading keep the wait going.
        field<NetworkViewModel>("ntVM").versionResponse2.value.let { it != null && it !is Resource.Loading } &&
            field<List<*>?>("loginSessions") != null
    }

    /**
     * Moves the main looper's clock forward, running every task that falls due meanwhile.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Drains the queue of started activities, so each call returns only the activities started
     * since the previous one.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /** The app screen opened last (settings screens asked for by the permission checks left out). */
    private fun nextScreen(): Intent? = started().lastOrNull { it.component != null }

    /**
     * A dialog that was dismissed counts as none.
     */
    private fun shownDialog() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * With no active network info, the app finds no network and makes no request.
     */
    private fun noNetwork() =
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /**
     * The file the web app serves for the version check: the latest version and the name of its
     * apk.
     */
    private fun latestVersion(version: String) =
        File(webApp.data, "version.properties").writeText("version=$version\napk=euleriagym-$version.apk\n")

    @Test
    fun configurationFilePointsTheAppAtTheWebApp() {
        val splash = launch()
        assertEquals(webApp.url, Constants.BASE_URL)
        assertEquals("xD", Constants.PRODUCT_CODE)
        // The product code is kept as written and the center code is upper-cased: center1 becomes
        // CENTER1.
        assertEquals("CENTER1", Constants.CENTER_LINK_CODE)
        splash.ready()
        // No latestVersion is written here, and what the web app answers then makes the update
        // panel show.
        assertEquals(View.VISIBLE, splash.binding.constraintDownload.visibility)
    }

    @Test
    fun configurationDefaultIsWrittenAndTheOldFileMigrated() {
        val file = configurationFile(app).apply { delete() }
        // The default file holds only the URL in use, so BASE_URL is set before the launch.
        Constants.BASE_URL = webApp.url
        launch()
        assertEquals("""{"webapp_url":"${webApp.url}"}""", file.readText())

        file.delete()
        // The file under its old name: its values are read (the URL as written, the center
        // upper-cased) and its text is copied unchanged to the new file.
        val old = """{"webapp_url":"${webApp.url}x/","product_code":"P2","center_link_code":"c2"}"""
        File(app.getExternalFilesDir(null), "configurationGym.json").writeText(old)
        launch()
        assertEquals(listOf("${webApp.url}x/", "P2", "C2"),
            listOf(Constants.BASE_URL, Constants.PRODUCT_CODE, Constants.CENTER_LINK_CODE))
        assertEquals(old, file.readText())
    }

    @Test
    fun crashIsLoggedAndMailedAtTheNextStart() {
        // An uncaught exception on another thread reaches the app's default handler, which writes
        // an ERROR line to the day's log.
        Thread { throw IllegalStateException("boom") }.apply { start(); join() }
        val log = logDir.listFiles()!!.single()
        // Each line is "date time LEVEL message", so the third space-separated field is the level.
        assertTrue(log.readLines().any { it.split(" ")[2] == "ERROR" && "boom" in it })

        val splash = launch()
        // The mail counts as stored only once its mail.txt has text; the day's log goes with it as
        // an attachment of the same name.
        waitUntil("mail stored") { webApp.mails.any { File(it, "mail.txt").length() > 0 } }
        val mail = webApp.mails.single()
        assertEquals(log.readText(), File(mail, log.name).readText())
        assertTrue("subject: Error in the last execution for client:xD" in File(mail, "mail.txt").readText())
        splash.ready()
        assertEquals(View.VISIBLE, splash.binding.constraintDownload.visibility)
        // After a mail is sent, no archive folder is made.
        assertFalse(File(app.getExternalFilesDir(null), "errorLogArchive").exists())
    }

    @Test
    fun crashLogIsArchivedWhenTheMailCantBeSent() {
        KotlinLogger.logError("crash")
        // The archive keeps the day's log under the same name with the prefix error_.
        val archived = File(app.getExternalFilesDir(null), "errorLogArchive/error_" + logDir.list()!!.single())
        // Stopped before the launch, so both the mail and the version check fail: the log is
        // archived and the offline dialog shows.
        webApp.stop()
        launch().ready()
        assertTrue(archived.exists())
        assertTrue(shownDialog() is OfflineInfo)

        archived.delete()
        noNetwork()
        launch()
        // With no network the log is archived without a send attempt, and no mail reaches the web
        // app.
        assertTrue(archived.exists())
        assertTrue(shownDialog() is OfflineInfo)
        assertTrue(webApp.mails.isEmpty())
    }

    @Test
    fun nothingNewerOpensTheNextScreenAfterFiveSeconds() {
        latestVersion("1.2.1.0")
        launch().ready()
        idle(4900) // the answer came at most 30 ms of looper time before
        // The next screen opens between 4.9 and 5.1 s of looper time after the answer.
        assertNull(nextScreen())
        idle(200)
        val next = nextScreen()!!
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        assertEquals(-1, next.getIntExtra("wifiStatus", 9))
        // wifiStatus −1 follows an answered version check, and appUpdated is true when nothing
        // newer is listed.
        assertTrue(next.getBooleanExtra("appUpdated", false))
    }

    @Test
    fun unreachableWebAppShowsTheOfflineDialog() {
        webApp.stop()
        launch().ready()
        (shownDialog() as OfflineInfo).findViewById<Button>(R.id.continueOffline).performClick()
        // The button dismisses the dialog, and the next screen still follows after five seconds,
        // with wifiStatus 1: network present, web app unreachable.
        assertNull(shownDialog())
        idle(5000)
        assertEquals(1, nextScreen()!!.getIntExtra("wifiStatus", 9))

        // no network at all: the dialog without asking, wifiStatus 0
        noNetwork()
        launch()
        (shownDialog() as OfflineInfo).findViewById<Button>(R.id.continueOffline).performClick()
        idle(5000)
        // With no network the dialog shows without a request, and wifiStatus is 0.
        assertEquals(0, nextScreen()!!.getIntExtra("wifiStatus", 9))
    }

    @Test
    fun httpErrorOfTheVersionCheckOpensTheNextScreen() {
        // A path the web app does not serve gives an HTTP error instead of a failed connection.
        configure(webApp.url + "nowhere/")
        val splash = launch()
        splash.ready()
        idle(5100)
        assertEquals("404", splash.field<NetworkViewModel>("ntVM").versionResponse2.value!!.message)
        assertNull(shownDialog())
        // An HTTP error shows neither the offline dialog nor the update panel; the next screen
        // still opens.
        assertEquals(View.GONE, splash.binding.constraintDownload.visibility)
        assertEquals(LoginActivity::class.java.name, nextScreen()!!.component!!.className)
    }

    @Test
    fun downloadEnqueuesTheApkAndInstallChecksTheSigner() {
        val splash = launch()
        splash.ready()
        splash.binding.appUpdateButton.performClick()
        val download = app.getSystemService(DownloadManager::class.java).query(DownloadManager.Query())
        download.moveToFirst()
        // The download URL is webApp.url, then apk/, then the apk name the version check listed.
        assertEquals(webApp.url + "apk/euleriagym-1.2.2.0.apk",
            download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)))
        assertEquals(View.GONE, splash.binding.constraintDownload.visibility)
        assertEquals(View.VISIBLE, splash.binding.constraintProgressDownload.visibility)
        // while the size reads 0 the polling goes on; a failed download brings the update panel back
        val request = shadowOf(shadowOf(app.getSystemService(DownloadManager::class.java))
            .getRequest(download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID))))
        // Real time passes so the polling runs while the download is still pending, before it is
        // marked failed.
        Thread.sleep(100)
        // The next poll sees the failure and brings back the update panel.
        request.status = DownloadManager.STATUS_FAILED
        waitUntil("update panel") { splash.binding.constraintDownload.visibility == View.VISIBLE }
        assertEquals(View.GONE, splash.binding.constraintProgressDownload.visibility)

        // the downloaded apk goes to the installer only when signed like this app
        val apk = File(Environment.getExternalStorageDirectory(), "Download/euleriagym.apk")
        apk.parentFile!!.mkdirs()
        apk.writeText("apk")
        fun signers(signer: String) = Shadow.newInstanceOf(SigningInfo::class.java)
            .also { shadowOf(it).setSignatures(arrayOf(Signature(signer))) }
        // the app runs under its application id, the package name of its update apks
        assertEquals(BuildConfig.APPLICATION_ID, app.packageName)
        // The package info of the downloaded archive: the app's package name and the given signer.
        fun signedBy(signer: String) = PackageInfo().apply { packageName = BuildConfig.APPLICATION_ID; signingInfo = signers(signer) }
        val packages = shadowOf(app.packageManager)
        // The installed app is signed by a1, the signer the archive must match.
        packages.getInternalMutablePackageInfo(app.packageName).signingInfo = signers("a1")
        // installNewApk is private, so it is called by reflection.
        val install = SplashscreenActivity::class.java.getDeclaredMethod("installNewApk", String::class.java)
            .apply { isAccessible = true }
        packages.setPackageArchiveInfo(apk.absolutePath, signedBy("b2"))
        // Empties the queue, so only starts caused by the install calls are counted.
        started()
        install.invoke(splash, "euleriagym.apk")
        // An archive signed by b2 does not match, so no installer is started.
        assertEquals(listOf<Intent>(), started())
        packages.setPackageArchiveInfo(apk.absolutePath, signedBy("a1"))
        install.invoke(splash, "euleriagym.apk")
        // With a matching signer, exactly one ACTION_VIEW intent starts, carrying the file
        // provider's content URI and the apk MIME type.
        val intent = started().single()
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("content://it.dorriza.gym.provider/download/euleriagym.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)
    }

    @Test
    fun laterDialogGoesBackOrContinuesWithoutTheUpdate() {
        val splash = launch()
        splash.ready()
        splash.binding.appUpdateLaterButton.performClick()
        val dialog = shownDialog() as LaterUpdateDialog
        dialog.findViewById<Button>(R.id.laterUpdateBack).performClick()
        assertNull(shownDialog())
        // Back only dismisses the dialog; the update panel stays.
        assertEquals(View.VISIBLE, splash.binding.constraintDownload.visibility)

        splash.binding.appUpdateLaterButton.performClick()
        dialog.findViewById<Button>(R.id.laterUpdateContinue).performClick()
        assertNull(shownDialog())
        assertEquals(View.GONE, splash.binding.constraintDownload.visibility)
        idle(4999)
        assertNull(nextScreen())
        idle(1)
        // Continue hides the panel, and the next screen opens exactly at 5000 ms of looper time,
        // with appUpdated false.
        assertFalse(nextScreen()!!.getBooleanExtra("appUpdated", true))
    }

    /**
     * The four module flags, always in the order exercises, rom, force, balance.
     */
    private fun modules() = listOf(Utils.hasExercisesModule, Utils.hasRomModule, Utils.hasForceModule, Utils.hasBalanceModule)

    private fun clearModules() = listOf(Utils::setHasExercisesModule, Utils::setHasRomModule,
        Utils::setHasForceModule, Utils::setHasBalanceModule).forEach { it(false) }

    @Test
    fun modulesOfTheCenterAreStoredAndReadBackWhenOffline() {
        // Cleared so the flags can only come from this launch.
        clearModules()
        val splash = launch()
        idle(100)
        waitUntil("modules") { splash.field<NetworkViewModel>("ntVM").modulesResponse.value is Resource.Success }
        // What the web app lists for center1: every module but force.
        val expected = listOf(true, true, false, true)
        assertEquals(expected, modules())
        // The flags are stored in preferences named after the product code, one boolean for each
        // module.
        val prefs = app.getSharedPreferences("xD", Context.MODE_PRIVATE)
        assertEquals(expected, listOf("exercises", "rom", "force", "balance").map { prefs.getBoolean(it, false) })

        // unknown center (an HTTP error) and web app stopped: read back from the preferences
        configure(webApp.url, "nowhere")
        // First the unknown center (an HTTP error), then a stopped web app (a failed connection);
        // both times the flags are read back from the preferences.
        for (stopped in listOf(false, true)) {
            if (stopped) webApp.stop()
            clearModules()
            val again = launch()
            idle(100)
            waitUntil("modules error") { again.field<NetworkViewModel>("ntVM").modulesResponse.value is Resource.Error }
            assertEquals(expected, modules())
        }
    }

    @Test
    fun storedProfessionalOpensMainActivityElseLoginStoresOne() {
        // Nothing newer, so no update panel holds up the move to login.
        latestVersion("1.2.1.0")
        launch().ready()
        idle(5000)
        val login = nextScreen()!!
        assertEquals(LoginActivity::class.java.name, login.component!!.className)

        val loginActivity = Robolectric.buildActivity(LoginActivity::class.java, login).setup().get()
        // Logging in stores a professional, finishes LoginActivity and opens MainActivity, passing
        // on wifiStatus −1.
        loginActivity.findViewById<Button>(R.id.loginButton).performClick()
        waitUntil("main screen") { loginActivity.isFinishing }
        val main = nextScreen()!!
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(-1, main.getIntExtra("wifiStatus", 9))

        launch().ready()
        idle(5000)
        val next = nextScreen()!!
        // With a professional stored, the next launch skips login and goes straight to
        // MainActivity with that professional's id.
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(1, next.getIntExtra("idProfessional", 0))
        assertTrue(next.getBooleanExtra("appUpdated", false))
    }
}
