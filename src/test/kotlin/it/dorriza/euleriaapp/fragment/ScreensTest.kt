/*
 * Drives MainActivity under Robolectric through its navigation graph and checks both what the
 * screens show and what the shared view models hold. JUnit builds a new instance for each test, so
 * the field initializers create a fresh activity every time. They then reach the NavHostFragment
 * inside the start fragment, and view() reads from whichever fragment is that host's current
 * screen. The two view models are fetched with the activity as owner, so the tests can set and
 * check values shared at activity scope. Steps that end in asynchronous work are followed by
 * runMainLooperUntil or idleMainLooper before anything is asserted.
 */
package it.dorriza.euleriaapp.fragment

import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.NavHostFragment
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.MainActivity
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.EvaluationResultsValues
import it.dorriza.euleriaapp.data.EvaluationsResults
import it.dorriza.euleriaapp.data.User
import it.dorriza.euleriaapp.viewmodels.EvaluationsDetailsViewModel
import it.dorriza.euleriaapp.viewmodels.UserDetailListViewModel
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** MainActivity's screens: patients, the start of a ROM evaluation, calibration, the results. */
@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * setup() takes the activity through create, start and resume, so the fragments and views
     * exist when the fields below look them up; their order matters, since each uses the one
     * before.
     */
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val start = activity.supportFragmentManager.findFragmentById(R.id.mainActivityStartContainer) as MainActivityStartFragment
    /**
     * The nav host sits in the start fragment's child manager, not in the activity's own fragment
     * manager.
     */
    private val navHost = start.childFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    private val users = ViewModelProvider(activity).get(UserDetailListViewModel::class.java)
    private val evaluations = ViewModelProvider(activity).get(EvaluationsDetailsViewModel::class.java)

    /**
     * The primary navigation fragment is the host's current destination, so after any navigation
     * the same id lookup reaches the new screen; !! fails the test if the host shows nothing.
     */
    private fun <T : View> view(id: Int): T = navHost.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById(id)


    private fun addPatient(name: String, surname: String) {
        view<EditText>(R.id.patientName).setText(name)
        view<EditText>(R.id.patientSurname).setText(surname)
        view<View>(R.id.addPatientButton).performClick()
        // For ("Anna", "Rossi") this waits until the view model's name reads "Anna Rossi".
        runMainLooperUntil { users.mUserNameAndSurname.value == "$name $surname" }
    }

    /** Picks the body part at that position, checks the movements and picks the side. */
    private fun startRom(bodyPart: Int, movements: List<Int>, side: Int) {
        val movementsList = view<ListView>(R.id.movementsList)
        runMainLooperUntil { movementsList.adapter != null }
        // Position 0 keeps the spinner's current pick, whose movements are already listed. Any
        // other pick replaces the adapter, so the old adapter is kept and the code waits, by
        // identity, for a new instance before checking items.
        if (bodyPart != 0) {
            val kneeMovements = movementsList.adapter
            view<Spinner>(R.id.bodyPartSpinner).setSelection(bodyPart)
            runMainLooperUntil { movementsList.adapter !== kneeMovements }
        }
        movements.forEach { movementsList.setItemChecked(it, true) }
        view<Spinner>(R.id.sideSpinner).setSelection(side)
        view<View>(R.id.startRomButton).performClick()
        // Lets the navigation that the button posts run before the caller asserts on the
        // destination.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun homeIsTheStartAndAddsAndPicksPatients() {
        assertEquals(R.id.homeFragment, navHost.navController.currentDestination!!.id)
        // The kit problem panel belongs to the activity's layout, so it is looked up on the
        // activity rather than through view().
        start.showKitConnectionProblem(true)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.kitProblemPanel).visibility)

        addPatient("Anna", "Rossi")
        val anna = users.mUserId.value!!
        addPatient("Bruno", "Bianchi")
        // Each add moves the selection to the newly added patient, so the id changes after the
        // second add.
        assertTrue(users.mUserId.value != anna)
        val list = view<ListView>(R.id.patientsList)
        runMainLooperUntil { list.adapter?.count == 2 }
        // sorted by surname: Bianchi, Rossi
        list.performItemClick(null, 1, 0)
        assertEquals(anna, users.mUserId.value)
        assertEquals("Anna Rossi", view<TextView>(R.id.selectedPatient).text.toString())
    }

    @Test
    fun startingARomEvaluationQueuesItAndCalibrationShowsIt() {
        // The acquisition calibration is another screen: here a plain fragment stands at its place
        navHost.childFragmentManager.fragmentFactory = object : FragmentFactory() {
            override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
                if (className.endsWith(".AcqCalibrationEvaluationFragment")) Fragment() else super.instantiate(classLoader, className)
        }
        addPatient("Anna", "Rossi")
        startRom(0, listOf(0, 1), 2) // knee, flexion and extension, left and right
        assertEquals(R.id.calibrationEvaluationFragment, navHost.navController.currentDestination!!.id)
        val queue = evaluations.evaluationsInQueue
        // The queue is side by side: every checked movement for the left side, then the same
        // movements for the right.
        assertEquals(listOf("left e_m_flexion", "left e_m_extension", "right e_m_flexion", "right e_m_extension"),
            queue.map { "${it.side_code} ${it.eval_movement_code}" })
        assertTrue(queue.all { it.both_sides && it.body_part_code == "e_b_knee" && it.number_repetitions == 3 })
        assertEquals(0, evaluations.cont)
        assertTrue(evaluations.mData!!.isNotEmpty())
        // The calibration screen describes the first queued evaluation: the knee, on the left
        // side.
        assertEquals("Knee", view<TextView>(R.id.textViewEvaluationBodyPart).text.toString())
        assertEquals("Left", view<TextView>(R.id.evaluationSideTextView).text.toString())

        view<View>(R.id.go_to_settings_buttonCalibEval).performClick()
        // The Robolectric shadow records the intent the activity started, so the test can check
        // that the button opened the Bluetooth settings.
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        view<View>(R.id.calibrationButtonCalibEval).performClick()
        assertTrue(evaluations.shouldExecuteCalibration)
        // The calibration button sets the flag and navigates to the destination that the factory
        // above replaced with a blank fragment.
        assertEquals(R.id.acqCalibrationEvaluationFragment, navHost.navController.currentDestination!!.id)

        // lumbar has no side: one side "none", not both
        navHost.navController.popBackStack(R.id.homeFragment, false)
        ShadowLooper.idleMainLooper()
        startRom(3, listOf(2), 0)
        // Side 0 is passed here, yet the queue still holds one entry with side "none" and
        // both_sides false.
        assertEquals(listOf("none e_m_lateral_flex false"), evaluations.evaluationsInQueue.map { "${it.side_code} ${it.eval_movement_code} ${it.both_sides}" })
        assertEquals("Lumbar spine", view<TextView>(R.id.textViewEvaluationBodyPart).text.toString())
        assertEquals("No side", view<TextView>(R.id.evaluationSideTextView).text.toString())
    }

    @Test
    fun resultsShowTheLatestOrThePickedEvaluation() {
        // The rows go straight into the app's database through its DAOs. runBlocking makes sure
        // they are stored before any screen queries them.
        val db = (activity.application as GymApplication).database
        runBlocking {
            val patient = db.userDao().insertUser(User(0, "Anna", "Rossi", null)).toInt()
            users.mUserId.value = patient
            db.evaluationsResultsDao().insertEvaluationResult(EvaluationsResults(0, 1, 1, patient, "s1", "left", 3, 30, "2024-01-01", false))
            // The expected rows read the fifth to seventh arguments as min, max and average: 40,
            // 70 and 55 become "min 40, max 70, average 55".
            db.evaluationResultsValuesDao().insertEvalResultsValue(EvaluationResultsValues(0, 1, 1, "left", 40, 70, 55, "40,55,70", 1, null))
            db.evaluationsResultsDao().insertEvaluationResult(EvaluationsResults(0, 4, 4, patient, "s2", "both", 3, 30, "2024-01-02", false))
            db.evaluationResultsValuesDao().insertEvalResultsValue(EvaluationResultsValues(0, 2, 15, "left", 20, 30, 25, "20,25,30", 1, null))
            db.evaluationResultsValuesDao().insertEvalResultsValue(EvaluationResultsValues(0, 2, 15, "right", 22, 32, 27, "22,27,32", 1, null))
        }
        // Gives null until the list has an adapter, so the waits below end only once both the
        // adapter exists and its rows match.
        fun rows() = view<ListView>(R.id.resultsValuesList).adapter?.let { a -> (0 until a.count).map { a.getItem(it).toString() } }

        navHost.navController.navigate(R.id.evaluationResultsDetailsFragment)
        // With no result picked, this screen shows the second inserted result: lateral flexion,
        // left then right.
        runMainLooperUntil { rows() == listOf("Lateral flexion, Left: min 20, max 30, average 25, values 20,25,30",
            "Lateral flexion, Right: min 22, max 32, average 27, values 22,27,32") }
        // Setting the id before navigating makes the done-results screen show the first result
        // instead.
        evaluations.currentEvalResultID = 1
        navHost.navController.navigate(R.id.evaluationsDoneResultsDetailsFragment)
        runMainLooperUntil { rows() == listOf("Flexion, Left: min 40, max 70, average 55, values 40,55,70") }
        view<View>(R.id.resultsHomeButton).performClick()
        assertEquals(R.id.homeFragment, navHost.navController.currentDestination!!.id)
    }
}
