/*
 * Runs a fullscreen start screen that loads or migrates a JSON configuration into Constants, scans
 * the newest log for a crash line and mails that log, asks for storage and install permissions,
 * checks for a newer app version and loads the enabled modules. Version and module results arrive
 * through LiveData observers on NetworkViewModel. An empty download URL, most errors, the "later"
 * choice or the offline choice post toRun on mHandler, which after startActivityDelay opens
 * MainActivity or LoginActivity. A non-empty URL shows the download panel instead: DownloadManager
 * fetches the APK, a background thread polls its progress, and the installer starts only if the
 * APK's signers match this app's. While thereWasACrash is true, updateCheck and onContinue post
 * nothing; sendMail clears the flag and calls updateCheck again.
 */
package it.dorriza.euleriaapp

import android.Manifest
import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import it.dorriza.euleriaapp.data.Configuration
import it.dorriza.euleriaapp.data.LoginSession
import it.dorriza.euleriaapp.data.LoginSessionViewModel
import it.dorriza.euleriaapp.data.LoginSessionViewModelFactory
import it.dorriza.euleriaapp.data.ModulesRequestDataClass
import it.dorriza.euleriaapp.data.RequestAplicationVersion
import it.dorriza.euleriaapp.databinding.ActivitySplashscreenBinding
import it.dorriza.euleriaapp.network.MailerRetrofitInstance
import it.dorriza.euleriaapp.repository.NetworkRepository
import it.dorriza.euleriaapp.utils.Constants
import it.dorriza.euleriaapp.utils.KotlinLogger
import it.dorriza.euleriaapp.utils.Resource
import it.dorriza.euleriaapp.utils.Utils
import it.dorriza.euleriaapp.view.LaterUpdateDialog
import it.dorriza.euleriaapp.view.OfflineInfo
import it.dorriza.euleriaapp.viewmodels.NetworkViewModel
import it.dorriza.euleriaapp.viewmodels.NetworkViewModelProvider
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * Listener for its own dialogs: LaterUpdateDialog calls onBack/onContinue and OfflineInfo calls
 * onContinueOffline, each passed this in onCreate.
 */
class SplashscreenActivity : BaseActivity(), View.OnClickListener,
    LaterUpdateDialog.LaterUpdateInterface, OfflineInfo.OfflineInfoInterface {
    lateinit var binding: ActivitySplashscreenBinding
    /**
     * Created while the activity is built, so it is tied to that thread's looper. It is the only
     * handler toRun is posted to, which lets onDestroy cancel toRun with removeCallbacks.
     */
    private val mHandler: Handler = Handler()
    /**
     * A single instance is posted from every path that moves on. Because it is the same object,
     * removeCallbacks(toRun) cancels whichever post is pending.
     */
    private val toRun = Runnable { runApp() }
    private lateinit var offlineDialog: OfflineInfo
    private lateinit var ntVM: NetworkViewModel
    private lateinit var lsVM: LoginSessionViewModel
    /**
     * Filled by a coroutine started in onCreate, not at once. runApp reads it only after the
     * startActivityDelay wait.
     */
    private lateinit var loginSessions: List<LoginSession>
    private val TAG = SplashscreenActivity::class.java.simpleName
    private var urlForDownload: String? = null
    /**
     * The same name is used by downloadUpdate for the download destination and by installNewApk to
     * find the file to install.
     */
    private var apkName = "euleriagym.apk"
    var progressDownload = 0
    /**
     * Replaced by a fresh AtomicInteger(0) at each downloadUpdate. Only the download thread writes
     * it.
     */
    private var downloadProgress: AtomicInteger? = null
    private lateinit var laterUpdateDialog: LaterUpdateDialog
    /**
     * Stays -1 until a check decides. It becomes 0 when there is no connection at check time or
     * when sendMail finds none, and 1 when the version request fails with the no-internet message
     * or "502". Sent on as the "wifiStatus" extra.
     */
    private var internetState = -1
    /**
     * Set to true on every path except onContinue, which sets it to false. Sent on as the
     * "appUpdated" extra.
     */
    private var hasUpdatedApp = true
    /**
     * Set in onCreate when the newest log has a crash line. Every online outcome of sendMail sets
     * it back to false; the offline branch leaves it true.
     */
    private var thereWasACrash = false
    /**
     * Compared against the third space-separated token of each log line.
     */
    private var crashString = "ERROR"
    private lateinit var config: Configuration

    /**
     * Milliseconds between posting toRun and opening the next screen.
     */
    private var startActivityDelay = 5000L

    lateinit var cc: ConstraintLayout

    @SuppressLint("SetTextI18n", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window flags are set before setContentView so the splash layout is drawn fullscreen.
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        laterUpdateDialog = LaterUpdateDialog(this, this)
        offlineDialog = OfflineInfo(this, this)


        binding = ActivitySplashscreenBinding.inflate(layoutInflater)
        val view = binding.root
        setContentView(view)
        setConfigurationFile()
        ntVM =
            ViewModelProvider(
                this,
                NetworkViewModelProvider((application as GymApplication), NetworkRepository())
            ).get(NetworkViewModel::class.java)
        // Assigned inside the also block below, before sendMail reads it.
        var fileName: String
        val logPath: File = File(applicationContext.getExternalFilesDir(null), "log")
        try {
            // listFiles() returns null when the log folder is missing, so !! throws. An empty
            // folder makes get(0) throw. The catch below logs both cases. The files are sorted by
            // path in descending order, so index 0 is the name that sorts last.
            val logList = logPath.listFiles()!!.sortedDescending()
            if (logList.get(0).exists()) {
                val logFile: File = logList.get(0).also { fileName = it.name }
                // stops at the first line marked as a crash
                logFile.bufferedReader().use { reader ->
                    while (true) {
                        val line = reader.readLine() ?: break
                        val lineTokens = line.split(" ")
                        // For example, the line "a b ERROR c" splits into [a, b, ERROR, c] and
                        // matches. A line with fewer than three tokens throws, which ends the scan
                        // through the catch.
                        if (lineTokens[2] == crashString) {
                            thereWasACrash = true
                            // sendMail works in a coroutine. Because thereWasACrash is already
                            // true, the updateCheck call below is skipped, and sendMail starts it
                            // itself once the mail attempt ends.
                            sendMail(fileName, logFile)
                            break
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.d("lettura", e.stackTraceToString())
        }

        lsVM = ViewModelProvider(
            this,
            LoginSessionViewModelFactory((application as GymApplication).database.loginSessionDao())
        )[LoginSessionViewModel::class.java]
        // Runs asynchronously, so the code below does not wait for the sessions.
        lifecycleScope.launch {
            loginSessions = lsVM.getAllLoginSessions()
        }
        // The permission screens and dialogs are started without waiting for their results;
        // onCreate carries on at once.
        checkAllThePermissions()
        if (!thereWasACrash) {
            updateCheck()
        }
        // Hides the update prompt and shows the progress panel. The download itself is handled by
        // downloadUpdate's thread.
        binding.appUpdateButton.setOnClickListener {
            Utils.playSfxSound(this, R.raw.button_tuch, 0.3f, 0.3f)
            downloadUpdate(urlForDownload)
            binding.constraintDownload.visibility = View.GONE
            binding.constraintProgressDownload.visibility = View.VISIBLE
            KotlinLogger.logInfo(TAG + " the download button was pressed")
        }

        // The dialog's choices come back through onBack and onContinue.
        binding.appUpdateLaterButton.setOnClickListener {
            Utils.playSfxSound(this, R.raw.button_tuch, 0.3f, 0.3f)
            KotlinLogger.logInfo(TAG + " the later button was pressed")
            laterUpdateDialog.show()
        }
        // Shows the starting value, 0%, before any download.
        binding.progressDownloadText2.text = "$progressDownload%"
        // setModules runs 100 ms later on a separate main-thread Handler, after updateCheck has
        // already started.
        Handler().postDelayed({ setModules() }, 100)
    }

    /**
     * Three cases. If the new file exists, it is read into config and its non-null fields
     * overwrite Constants. If only the old file exists, it is read and applied the same way, then
     * written to the new location; the old file is left in place, so the next start takes the
     * first case. If neither exists, a Configuration built from BASE_URL is written, and config
     * and Constants stay unchanged. Any exception is printed and ignored.
     */
    private fun setConfigurationFile() {
        try {
            // An empty externalMediaDirs array makes firstOrNull return null, so the app files
            // folder is used instead.
            val configDir = applicationContext.externalMediaDirs.firstOrNull()
                ?: applicationContext.getExternalFilesDir(null)
            val configurationFile = File(configDir, Constants.CONFIGURATION_FILE_NAME)
            val dir: File? = applicationContext.getExternalFilesDir(null)
            val configurationFileOld = File(dir, Constants.CONFIGURATION_FILE_NAME);
            if (!configurationFile.exists()) {
                if (configurationFileOld.exists()) {
                    // migrates the old configuration file to the new location
                    configurationFileOld.bufferedReader()
                        .use { bufferReader ->
                            val jsonString = bufferReader.readText()
                            config = Gson().fromJson(
                                jsonString,
                                object : TypeToken<Configuration>() {}.type
                            ) as Configuration
                            // A null field keeps the built-in Constants value. CENTER_LINK_CODE
                            // ends up in upper case either way.
                            Constants.PRODUCT_CODE = config.product_code ?: Constants.PRODUCT_CODE
                            Constants.CENTER_LINK_CODE = config.center_link_code?.uppercase()
                                ?: Constants.CENTER_LINK_CODE.uppercase()
                            Constants.BASE_URL = config.webapp_url ?: Constants.BASE_URL
                            Log.d("superCool", "old config $config")
                            // Creates the media folder if needed before writing the copy.
                            configurationFile.parentFile?.mkdirs()
                            configurationFile.bufferedWriter().use {
                                val gson = Gson()
                                it.write(gson.toJson(config) ?: "")
                            }
                        }
                } else {
                    configurationFile.parentFile?.mkdirs()
                    configurationFile.bufferedWriter().use {
                        val gson = Gson()
                        // Only BASE_URL is supplied; this written copy is what later starts read
                        // through the first case.
                        val configurationGym = Configuration(Constants.BASE_URL)
                        it.write(gson.toJson(configurationGym))
                    }
                }
            } else {
                configurationFile.bufferedReader()
                    .use { bufferReader ->
                        val jsonString = bufferReader.readText()
                        config = Gson().fromJson(
                            jsonString,
                            object : TypeToken<Configuration>() {}.type
                        ) as Configuration
                        Constants.PRODUCT_CODE = config.product_code ?: Constants.PRODUCT_CODE
                        Constants.CENTER_LINK_CODE = config.center_link_code?.uppercase()
                            ?: Constants.CENTER_LINK_CODE.uppercase()
                        Constants.BASE_URL = config.webapp_url ?: Constants.BASE_URL
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Online, posts a multipart form to the mail API with the log file as a text/plain attachment.
     * Every online outcome, including a thrown error, clears thereWasACrash and calls updateCheck
     * so the version check resumes. Every outcome except a successful response also copies the log
     * to errorLogArchive. Offline, it archives the log, shows the offline dialog and sets
     * internetState to 0. It leaves thereWasACrash true, so the app moves on only through
     * onContinueOffline, which posts toRun without checking the flag.
     */
    private fun sendMail(fileName: String, file: File) {
        lifecycleScope.launch {
            try {
                if (ntVM.hasNetworkConnection()) {
                    val attachmentBody = file.asRequestBody("text/plain".toMediaTypeOrNull());
                    val requestBody: RequestBody =
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart(
                                "to",
                                "support@helpdesk.example"
                            )
                            .addFormDataPart(
                                "from",
                                Constants.MAIL_FROM
                            )
                            .addFormDataPart(
                                "subject",
                                "Error in the last execution for client:" + config.product_code + " app: " + application.packageName
                            )
                            .addFormDataPart(
                                "text",
                                "It looks like there was an error in the previous execution.",
                            )
                            .addFormDataPart(
                                "attachment",
                                fileName, attachmentBody
                            )

                            .build()

                    val response = MailerRetrofitInstance.mailApi.sendEmail(requestBody)
                    if (response.isSuccessful) {
                        thereWasACrash = false
                        updateCheck()
                    } else {
                        thereWasACrash = false
                        moveFileToErrorDir(file)
                        updateCheck()
                    }
                } else {
                    moveFileToErrorDir(file)
                    offlineDialog.show()
                    internetState = 0
                    hasUpdatedApp = true
                }
            } catch (t: Throwable) {
                // Both branches do the same work, so any Throwable archives the log and resumes
                // the version check.
                if (t is IOException) {
                    thereWasACrash = false
                    moveFileToErrorDir(file)
                    updateCheck()
                } else {
                    thereWasACrash = false
                    moveFileToErrorDir(file)
                    updateCheck()
                }
            }
        }

    }

    /**
     * Copies the log to errorLogArchive/error_<name> and leaves the original where it is. A copy
     * with the same name is overwritten. mkdir creates one folder level inside the app files
     * folder.
     */
    private fun moveFileToErrorDir(fileToMove: File) {
        val errorDir = File(applicationContext.getExternalFilesDir(null), "errorLogArchive")

        if (!errorDir.exists()) {
            errorDir.mkdir()
        }

        val copyFile = File(errorDir.absolutePath, "error_${fileToMove.name}")
        fileToMove.copyTo(copyFile, overwrite = true)
    }

    //checks the last available version of the app
    fun updateCheck() {
        // Online, it requests the version and reacts in the observer below. Offline, it shows the
        // offline dialog, loads the cached module flags and sets internetState to 0.
        if (ntVM.hasNetworkConnection()) {
            // The request carries BASE_URL and a fixed version string.
            ntVM.getVersion2(RequestAplicationVersion(Constants.BASE_URL, "1.2.1.0"))


            // The observer runs on the main thread for each value versionResponse2 emits while
            // this activity is at least started. Loading is ignored.
            ntVM.versionResponse2.observe(this) { response ->
                when (response) {
                    is Resource.Success -> {

                        //takes the info needed for the download
                        urlForDownload = response.data?.url
                        // A non-empty URL keeps the user on this screen with the download prompt
                        // and posts no toRun. From there, the buttons decide what happens next.
                        if (urlForDownload!! != "") {
                            binding.constraintDownload.visibility = View.VISIBLE
                            hasUpdatedApp = true
                        } else {
                            hasUpdatedApp = true
                            if (!thereWasACrash) {
                                mHandler.postDelayed(toRun, startActivityDelay)
                            }

                        }
                    }

                    is Resource.Error -> {
                        // The no-internet message and "502" show the offline dialog. Any other
                        // error opens the next screen after startActivityDelay, as an empty URL
                        // does, unless a crash is still pending.
                        if (response.message.equals(baseContext.getString(R.string.errorNoInternetCOnnection), false) || response.message.equals("502", false)) {
                            if (!thereWasACrash) {
                                offlineDialog.show()

                                // Loads the module flags that setModules cached under the same
                                // preferences name and keys. A key never stored reads as false.
                                val prefs: SharedPreferences =
                                    this.getSharedPreferences(
                                        Constants.PRODUCT_CODE,Context.MODE_PRIVATE)
                                        Utils.setHasExercisesModule(  prefs.getBoolean("exercises", false))
                                        Utils.setHasRomModule(  prefs.getBoolean("rom", false))
                                        Utils.setHasForceModule(  prefs.getBoolean("force", false))
                                        Utils.setHasBalanceModule(  prefs.getBoolean("balance", false))

                            }
                            // 1 marks this error-response case, as opposed to 0 for the
                            // no-connection branch below.
                            internetState = 1
                            hasUpdatedApp = true

                        } else if (!thereWasACrash) {
                            mHandler.postDelayed(toRun, startActivityDelay)
                        }
                    }

                    is Resource.Loading -> {
                    }
                }
            }
        } else {
            // With a pending crash, the offline dialog and cached flags are left to sendMail's own
            // offline branch.
            if (!thereWasACrash) {
                offlineDialog.show()
                val prefs: SharedPreferences =
                    this.getSharedPreferences(
                        Constants.PRODUCT_CODE,Context.MODE_PRIVATE)

                Utils.setHasExercisesModule(  prefs.getBoolean("exercises", false))
                Utils.setHasRomModule(  prefs.getBoolean("rom", false))
                Utils.setHasForceModule(  prefs.getBoolean("force", false))
                Utils.setHasBalanceModule(  prefs.getBoolean("balance", false))

            }
            internetState = 0
            hasUpdatedApp = true
        }
    }

    /**
     * Online, it requests the modules for CENTER_LINK_CODE and PRODUCT_CODE. Success stores the
     * four flags in preferences and in Utils, while an error loads the cached flags. Offline, it
     * loads the cached flags directly. The keys "exercises", "rom", "force" and "balance" are the
     * ones updateCheck reads back.
     */
    private fun setModules() {
        if (ntVM.hasNetworkConnection()) {
            ntVM.getModulesForProductVM(
                ModulesRequestDataClass(
                    Constants.CENTER_LINK_CODE,
                    Constants.PRODUCT_CODE
                )
            )
            ntVM.modulesResponse.observe(this) { response ->
                when (response) {
                    is Resource.Success -> {

                        var prefs: SharedPreferences =
                            this.getSharedPreferences(
                                Constants.PRODUCT_CODE,
                                Context.MODE_PRIVATE
                            )
                        val editor = prefs.edit()
                        // Each !! throws if the response lacks that module flag.
                        editor.putBoolean(
                            "exercises",
                            response.data?.available_modules?.exercises!!
                        )
                        editor.putBoolean(
                            "rom",
                            response.data?.available_modules?.rom_evaluation!!
                        )
                        editor.putBoolean(
                            "force",
                            response.data?.available_modules?.strength_evaluation!!
                        )
                        editor.putBoolean(
                            "balance",
                            response.data?.available_modules?.balance_evaluation!!
                        )
                        Utils.setHasExercisesModule(response.data?.available_modules?.exercises!!)
                        Utils.setHasRomModule(response.data?.available_modules?.rom_evaluation!!)
                        Utils.setHasForceModule(response.data?.available_modules?.strength_evaluation!!)
                        Utils.setHasBalanceModule(response.data?.available_modules?.balance_evaluation!!)
                        // apply() writes asynchronously; Utils already has the new values.
                        editor.apply()
                        Log.d(
                            "modulesResponse",
                            response.data?.available_modules.toString()
                        )
                    }

                    is Resource.Error -> {
                        var prefs: SharedPreferences =
                            this.getSharedPreferences(
                                Constants.PRODUCT_CODE,
                                Context.MODE_PRIVATE
                            )
                        Utils.setHasExercisesModule(prefs.getBoolean("exercises", false))
                        Utils.setHasRomModule(prefs.getBoolean("rom", false))
                        Utils.setHasForceModule(prefs.getBoolean("force", false))
                        Utils.setHasBalanceModule(prefs.getBoolean("balance", false))
                    }

                    is Resource.Loading -> {
                    }
                }
            }
        } else {
            var prefs: SharedPreferences =
                this.getSharedPreferences(Constants.PRODUCT_CODE, Context.MODE_PRIVATE)
            Utils.setHasExercisesModule(prefs.getBoolean("exercises", false))
            Utils.setHasRomModule(prefs.getBoolean("rom", false))
            Utils.setHasForceModule(prefs.getBoolean("force", false))
            Utils.setHasBalanceModule(prefs.getBoolean("balance", false))
        }
    }

    //if not updated open the app
    fun runApp() {
        // Only the first stored session decides. An empty list, or a first session that is not
        // professional, goes to LoginActivity. Both targets receive the internetState and
        // hasUpdatedApp extras. finish() removes this screen from the back stack.
        if (loginSessions.size > 0 && loginSessions[0].isProfessional!!) {
            val mainIntent = Intent(this, MainActivity::class.java).apply {
                putExtra("idProfessional", loginSessions[0].idProfesional)
                putExtra("wifiStatus", internetState)
                putExtra("appUpdated", hasUpdatedApp)
            }
            startActivity(mainIntent)
            this.finish()
        } else {
            val loginIntent = Intent(this, LoginActivity::class.java).apply {
                putExtra("wifiStatus", internetState)
                putExtra("appUpdated", hasUpdatedApp)

            }
            startActivity(loginIntent)
            this.finish()
        }

    }

    //download manager with progress bar
    private fun downloadUpdate(apkDownload: String?) {
        // Deletes an earlier file with the same name in public Downloads, so installNewApk, which
        // looks for apkName in that folder, finds only the new download.
        val apkStorage =
            File(
                Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS
            )
        Log.d("pathDelDownload", apkStorage.path)
        val outputFile = File(apkStorage, apkName)
        if (outputFile.exists()) {
            outputFile.delete()
        }
        downloadProgress = AtomicInteger(0)
        val downloadManager = this.applicationContext
            .getSystemService(DOWNLOAD_SERVICE) as DownloadManager

        val uri = Uri.parse(apkDownload)
        val request = DownloadManager.Request(uri)

        request.setDestinationInExternalPublicDir(
            Environment.DIRECTORY_DOWNLOADS,
            apkName
        )
        // The returned id filters every status query in the loop below.
        val downloadID = downloadManager.enqueue(request)
        val downloadThread = Thread {

            var downloading = true
            // The loop polls the download's row in DownloadManager until its status is
            // STATUS_SUCCESSFUL, and then starts the install from this background thread. A
            // failed download, or one cancelled from its notification (no row left), ends the
            // loop and brings the update panel back, so the update can be tried again or put off.
            while (downloading) {
                val query = DownloadManager.Query()
                query.setFilterById(downloadID)
                val cursor = downloadManager.query(query)
                if (!cursor.moveToFirst() || cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
                    cursor.close()
                    showUpdatePanelAgain()
                    break
                }
                val bytesDownloaded =
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val bytesTotal =
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                    downloading = false
                    // The installer is started from the download thread. The loop then finishes
                    // this pass and exits because downloading is false.
                    installNewApk(apkName)
                }

                // For example, 2,500,000 bytes downloaded out of 10,000,000 gives 2,500,000 * 100
                // / 10,000,000 = 25. The Long multiplication keeps bytesDownloaded * 100 from
                // overflowing Int. Until the total size is known it reads 0 or -1, and the
                // progress stays 0.
                val progress = if (bytesTotal > 0) (bytesDownloaded * 100L / bytesTotal).toInt() else 0
                // The value is handed to setMyProgress from this background thread.
                downloadProgress!!.set(progress)
                setMyProgress(downloadProgress!!.get())
                cursor.close()
            }
        }

        downloadThread.start()
    }

    /** Called from the download thread when no install follows; the panel offers the download again. */
    private fun showUpdatePanelAgain() = runOnUiThread {
        binding.constraintProgressDownload.visibility = View.GONE
        binding.constraintDownload.visibility = View.VISIBLE
    }

    @SuppressLint("SetTextI18n")
    private fun setMyProgress(percent: Int) {
        progressDownload = percent
        if (progressDownload < 100) {
            binding.progressBar2.progress = progressDownload
            lifecycleScope.launch {
                withContext(Dispatchers.Main) {
                    binding.progressDownloadText2.text = "$progressDownload%"
                }
            }
        }
    }

    /**
     * Below Android 11, it reports true without asking.
     */
    private fun hasAllFilesPermission() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) Environment.isExternalStorageManager() else true

    /**
     * Order: the all-files access screen on Android 11 and later, then the unknown-sources screen
     * on Android 8 and later, then the runtime storage permissions. Results are not awaited here.
     */
    private fun checkAllThePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!hasAllFilesPermission()) {
                requestManageExternalStoragePermission()
            } else {
                Log.d("pathDelDownload", hasAllFilesPermission().toString())
            }
        }
        //manage various permissions grants
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val canInstallPackages = this.packageManager.canRequestPackageInstalls()
            if (!canInstallPackages) {
                val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES)
                startActivityForResult(
                    intent.setData(Uri.parse(String.format("package:%s", packageName))),
                    1234
                )
            }

        }

        //checks for permission to read and write in the memory
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        )

            // A missing read grant asks for both permissions. Write is checked again below, so it
            // may be requested a second time.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                1
            )
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) { //verify if permissions are granted

            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                1
            )
            Log.i("UserActivities", "$TAG I'm installing")

        } else {
            Log.i(
                "UserActivities",
                TAG + " app not installed if you se me after installed or twice in a row it's ok"
            )
        }
    }

    /**
     * Opens the all-files access settings page for this package with request code 200.
     */
    private fun requestManageExternalStoragePermission() {
        val intent = Intent()
        intent.action = Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivityForResult(intent, 200)
    }

    /**
     * Looks in the same public Downloads folder and name that downloadUpdate used.
     */
    private fun installNewApk(apkFileName: String) {
        Log.d("AutoUpdater", "InstallNewApk")
        val apkStorage =
            File(
                Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DOWNLOADS
            )
        val apkFile = File(apkStorage, apkFileName)
        installAPk(apkFile)

    }

    /**
     * True only when the archive's package name equals this app's, its signer list is not empty,
     * and its signer set equals the installed app's. Android 9 and later use
     * signingInfo.apkContentsSigners; older versions use signatures. Comparing sets ignores order,
     * so [A, B] matches [B, A]. A missing archive, missing signing info or any exception gives
     * false.
     */
    private fun hasSameSignerAsThisApp(apkFile: File): Boolean {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                val flags = PackageManager.GET_SIGNING_CERTIFICATES
                val archive = packageManager.getPackageArchiveInfo(apkFile.absolutePath, flags)
                    ?: return false
                // Reads the signers of this installed app with the same flags as the archive.
                val installed = packageManager.getPackageInfo(packageName, flags)
                val archiveSigners = archive.signingInfo?.apkContentsSigners ?: return false
                val installedSigners = installed.signingInfo?.apkContentsSigners ?: return false
                archive.packageName == packageName && archiveSigners.isNotEmpty() &&
                        archiveSigners.toSet() == installedSigners.toSet()
            } else {
                @Suppress("DEPRECATION")
                val flags = PackageManager.GET_SIGNATURES
                val archive = packageManager.getPackageArchiveInfo(apkFile.absolutePath, flags)
                    ?: return false
                val installed = packageManager.getPackageInfo(packageName, flags)
                @Suppress("DEPRECATION")
                val archiveSigners = archive.signatures ?: return false
                @Suppress("DEPRECATION")
                val installedSigners = installed.signatures ?: return false
                archive.packageName == packageName && archiveSigners.isNotEmpty() &&
                        archiveSigners.toSet() == installedSigners.toSet()
            }
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Runs only on Android 8 and later; below that, nothing happens. An existing file with other
     * signers is not handed to the installer. If the file is missing, the intent has no data but
     * is still started, and any exception brings the update panel back.
     */
    private fun installAPk(apkFile: File) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                if (apkFile.exists() && !hasSameSignerAsThisApp(apkFile)) {
                    Log.d("AutoUpdater", "downloaded package does not match this app")
                    return
                }
                val installApplicationIntent = Intent(Intent.ACTION_VIEW)
                if (apkFile.exists()) {
                    // Made readable before its content URI is passed to the installer.
                    apkFile.setReadable(true)
                    installApplicationIntent.setDataAndType(
                        FileProvider.getUriForFile(
                            this,
                            "it.dorriza.gym.provider",
                            apkFile
                        ),
                        "application/vnd.android.package-archive"
                    )
                }
                installApplicationIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                // Plain assignment replaces any earlier flags. The add calls that follow then give
                // the new task and read access to the content URI.
                installApplicationIntent.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
                installApplicationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                installApplicationIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                startActivity(installApplicationIntent)

            } catch (e: Exception) {
                // The installer could not be started: the update panel comes back.
                showUpdatePanelAgain()
            }
        }
    }

    override fun onClick(v: View?) {
        TODO("Not yet implemented")
    }


    override fun onDestroy() {
        super.onDestroy()
        // A start still pending when the screen is left does not open the next screen.
        mHandler.removeCallbacks(toRun)
        Log.d("stoPartendo", " distrutto")
    }

    /**
     * Closes the dialog only; the download prompt stays, so the user can still download.
     */
    override fun onBack() {
        KotlinLogger.logInfo("$TAG user has chosen to go back ")
        laterUpdateDialog.dismiss()
    }

    /**
     * Hides the prompt, records that the app was not updated, and opens the next screen after the
     * delay unless a crash is pending.
     */
    override fun onContinue() {
        KotlinLogger.logInfo("$TAG user has chosen to continue with the app not  updated")
        laterUpdateDialog.dismiss()
        binding.constraintDownload.visibility = View.GONE
        hasUpdatedApp = false
        if (!thereWasACrash) {
            mHandler.postDelayed(toRun, startActivityDelay)
        }

    }

    /**
     * Posts toRun without checking thereWasACrash. This is how the app moves on after sendMail's
     * offline branch.
     */
    override fun onContinueOffline() {
        KotlinLogger.logInfo("$TAG user has chosen to continue with the app in offline mode")
        offlineDialog.dismiss()
        mHandler.postDelayed(toRun, startActivityDelay)
    }


}
