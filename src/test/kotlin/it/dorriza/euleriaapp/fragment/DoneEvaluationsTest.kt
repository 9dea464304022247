/*
 * Starts MainActivity under Robolectric, seeds its database with one patient and five done
 * evaluations, and opens that patient from the patients list. It then clicks through the start
 * screen's done evaluations list and the Romberg done results screen, checking each destination
 * reached through the nested NavHostFragment. Every wait runs the main looper through until, until
 * its condition holds. Fragments and views are looked up again after each navigation, because
 * screen and homeList are getters rather than stored references.
 */
package it.dorriza.euleriaapp.fragment

import android.os.Looper
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import it.dorriza.euleriaapp.GymApplication
import it.dorriza.euleriaapp.MainActivity
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsTable
import it.dorriza.euleriaapp.data.EvaluationResultsValues
import it.dorriza.euleriaapp.data.EvaluationsResults
import it.dorriza.euleriaapp.data.ForceSession
import it.dorriza.euleriaapp.data.StrengthEvaluationBodyPartTable
import it.dorriza.euleriaapp.data.User
import it.dorriza.euleriaapp.databinding.FragmentRombergEvaluationDoneResultsBinding
import it.dorriza.euleriaapp.utils.Utils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The done evaluations of a patient (a ROM evaluation, Romberg sessions A and B, and, as input, a
 * force session and a balance session of another kind): the start screen's list and the screens
 * its entries and the Romberg done results' list open.
 */
@RunWith(RobolectricTestRunner::class)
class DoneEvaluationsTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    /**
     * The nav host sits in the start fragment's child fragment manager, not the activity's.
     */
    private val navHost = (activity.supportFragmentManager.findFragmentById(R.id.mainActivityStartContainer) as MainActivityStartFragment)
        .childFragmentManager.findFragmentById(R.id.navHostFragment) as NavHostFragment
    private val database = (activity.application as GymApplication).database
    /**
     * The current destination's fragment, re-read on each access so it follows navigation.
     */
    private val screen get() = navHost.childFragmentManager.primaryNavigationFragment!!
    /**
     * The day is written as one digit after "0", so only days 1 to 9 make a valid date.
     */
    private fun date(day: Int) = "2025-01-0${day}T10:00:00.000+0000"
    private fun shown(day: Int) = Utils.executionDateFormatterPatient(date(day))

    /** A condition that throws (a view not there yet) is not reached yet. */
    private fun until(cond: () -> Boolean) = runMainLooperUntil { runCatching(cond).getOrDefault(false) }

    /**
     * Waits for exactly count children, each expected to be a TextView.
     */
    private fun rowsOf(recycler: RecyclerView, count: Int): List<TextView> {
        until { recycler.childCount == count }
        return (0 until count).map { recycler.getChildAt(it) as TextView }
    }

    /** Opens the entry at position of the list, then waits for the destination. */
    private fun open(recycler: RecyclerView, position: Int, destination: Int) {
        rowsOf(recycler, 5)[position].performClick()
        until { navHost.navController.currentDestination!!.id == destination && screen.view != null }
    }

    /**
     * Rows of the current screen's resultsValuesList, as their toString text, read once its
     * adapter is set.
     */
    private fun listedRows(): List<String> {
        val list = screen.requireView().findViewById<ListView>(R.id.resultsValuesList)
        until { list.adapter != null }
        return (0 until list.adapter.count).map { list.adapter.getItem(it).toString() }
    }

    /** Each (sway, rms) pair is one execution: its eyes open trial, then its eyes closed one. */
    private suspend fun balanceSession(userId: Int, session: String, day: Int, code: String, trials: List<Pair<Double, Double>>) =
        trials.forEachIndexed { i, (sway, rms) ->
            database.balanceEvaluationResultDao().insertBalanceResult(BalanceEvaluationsResultsTable(0, 1, code, userId, session, i / 2 + 1,
                date(day), i / 2, if (i < 2) 4 else 1, i % 2 == 0, false, 30, 100.0, "[1.0, 2.0]", "[0.5, -0.5]",
                -1.0, 2.0, -0.5, 0.5, 50.0, 50.0, 0.0, 0.0, sway, rms))
        }

    /**
     * Runs before each test: seeds the data, waits until the patients list holds the single
     * patient, then selects position 0.
     */
    @Before
    fun patientWithDoneEvaluations() {
        runBlocking { doneEvaluations() }
        val patients = screen.requireView().findViewById<ListView>(R.id.patientsList)
        until { patients.adapter?.count == 1 }
        patients.performItemClick(null, 0, 0)
    }

    /**
     * Newest first, by day: 5 is bal_other session C, 4 the knee force session, 3 Romberg session
     * B, 2 the ROM evaluation with values 40,55,70, and 1 Romberg session A with two executions.
     * These are positions 0 to 4 in both lists.
     */
    private suspend fun doneEvaluations() {
        val userId = database.userDao().insertUser(User(0, "Ada", "Lovelace", null)).toInt()
        balanceSession(userId, "A", 1, "bal_romberg", listOf(2.0 to 1.0, 3.0 to 0.5, 4.0 to 1.0, 2.0 to 2.0))
        database.evaluationsResultsDao().insertEvaluationResult(EvaluationsResults(0, 1, 1, userId, "R", "left", 3, 30, date(2), false))
        database.evaluationResultsValuesDao().insertEvalResultsValue(EvaluationResultsValues(0, 1, 1, "left", 40, 70, 55, "40,55,70", 1, null))
        balanceSession(userId, "B", 3, "bal_romberg", listOf(1.0 to 1.0, 1.0 to 1.0))
        // Body part id 7 ties the force session to e_b_knee, which the list shows as Knee.
        database.strengthEvalBodyPartDao().insertBodyPart(StrengthEvaluationBodyPartTable(7, "e_b_knee"))
        database.forceSessionDao().insertForceSession(ForceSession(0, 7, date(4), "F", userId))
        // One trial, at index 0, so it is eyes open with sway 5.0 and rms 2.0, as the balance
        // results row shows.
        balanceSession(userId, "C", 5, "bal_other", listOf(5.0 to 2.0))
    }

    /**
     * Fetched anew each time, after waiting for HomeFragment's view, since the home fragment may
     * be a new one after navigating back.
     */
    private val homeList: RecyclerView get() {
        until { screen is HomeFragment && screen.view != null }
        return screen.requireView().findViewById(R.id.doneEvaluationsRecycler)
    }

    @Test
    fun startScreenListsTheEvaluationsNewestFirstAndOpensEach() {
        val romberg = activity.getString(R.string.bal_romberg)
        assertEquals(listOf("${shown(5)} bal_other (Balance)", "${shown(4)} Knee (Force)", "${shown(3)} $romberg (Balance)",
            "${shown(2)} Knee (ROM)", "${shown(1)} $romberg (Balance)"), rowsOf(homeList, 5).map { it.text.toString() })

        open(homeList, 0, R.id.balanceEvaluationDoneResultsFragment)
        assertEquals(listOf("1. Eyes open, 30 s, x -1.0…2.0 cm, y -0.5…0.5 cm, SWAY 5.00 cm², RMS 2.00 cm"), listedRows())
        // This screen returns home through its own button; the following ones are left with
        // popBackStack.
        screen.requireView().findViewById<View>(R.id.resultsHomeButton).performClick()
        open(homeList, 1, R.id.evaluationStrengthMuscleDoneResultFragment)
        assertEquals(listOf("Knee ${shown(4)}"), listedRows())
        navHost.navController.popBackStack()
        open(homeList, 3, R.id.evaluationsDoneResultsDetailsFragment)
        assertTrue(listedRows().single().endsWith("40,55,70"))
        navHost.navController.popBackStack()
        open(homeList, 2, R.id.rombergEvaluationDoneResultsFragment)
        // Position 2 is Romberg session B, so its screen shows day 3.
        until { screen.requireView().findViewById<TextView>(R.id.textViewExecutionDate).text.toString() == shown(3) }
    }

    @Test
    fun rombergDoneResultsShowTheSessionAndOpenTheOtherEvaluations() {
        open(homeList, 4, R.id.rombergEvaluationDoneResultsFragment)
        var b = FragmentRombergEvaluationDoneResultsBinding.bind(screen.requireView())
        // Waits for the computed values before reading any of them.
        until { b.differenceValueArea.text.isNotEmpty() }
        assertEquals(shown(1), b.textViewExecutionDate.text.toString())
        assertEquals(activity.getString(R.string.bal_romberg), b.textViewBodyPartName.text.toString())
        assertEquals("Ada Lovelace", b.nameAndSurname.text.toString())
        // the first execution is selected: closed/open 3.0/2.0 sway, 0.5/1.0 rms
        assertEquals(listOf("1.5", "Eyes closed", "0.5", "Eyes open"), listOf(b.differenceValueArea, b.labelDifferenceArea,
            b.differenceValuePerimeter, b.labelDifferencePerimeter).map { it.text.toString() })
        // Each difference is eyes closed over eyes open, 3.0/2.0 = 1.5 and 0.5/1.0 = 0.5, labelled
        // with the side whose value is larger. The pie chart holds the closed sway, then the open
        // one.
        assertEquals(listOf(3f, 2f), b.pieChartDifference.data.dataSet.entries.map { it.value })
        assertEquals("2.0 cm²", b.swayValue.text.toString())
        // the second execution shows its own pair
        rowsOf(b.balanceEvalResultsRecycler, 2)[1].performClick()
        // Execution 2: sway 2.0/4.0 = 0.5, larger on eyes open, and rms 2.0/1.0 = 2.0; the pie
        // becomes 2 and 4.
        assertEquals(listOf("0.5", "Eyes open", "2.0"), listOf(b.differenceValueArea, b.labelDifferenceArea, b.differenceValuePerimeter)
            .map { it.text.toString() })
        assertEquals(listOf(2f, 4f), b.pieChartDifference.data.dataSet.entries.map { it.value })

        // seeOtherEvals shows the other evaluations panel, back hides it, and exitRombergDone goes
        // to the home destination.
        b.seeOtherEvals.performClick()
        assertEquals(View.VISIBLE, b.otherEvaluationsLayout.visibility)
        b.back.performClick()
        assertEquals(View.GONE, b.otherEvaluationsLayout.visibility)
        b.exitRombergDone.performClick()
        until { navHost.navController.currentDestination!!.id == R.id.homeFragment }

        // from the Romberg done results' own list: each other entry opens its screen
        for ((position, destination) in listOf(0 to R.id.balanceEvaluationDoneResultsFragment, 1 to R.id.evaluationStrengthMuscleDoneResultFragment,
                3 to R.id.evaluationsDoneResultsDetailsFragment, 2 to R.id.rombergEvaluationDoneResultsFragment)) {
            // Each pass starts from home again, keeping homeFragment on the stack. Romberg
            // position 2 comes last, so the check after the loop finds session B.
            navHost.navController.popBackStack(R.id.homeFragment, false)
            open(homeList, 4, R.id.rombergEvaluationDoneResultsFragment)
            b = FragmentRombergEvaluationDoneResultsBinding.bind(screen.requireView())
            b.seeOtherEvals.performClick()
            open(b.recyclerEvaluationsDetails, position, destination)
        }
        // the other Romberg session, in a new screen
        until { screen.requireView().findViewById<TextView>(R.id.textViewExecutionDate).text.toString() == shown(3) }
    }

    @Test
    fun rombergDoneResultsListEachEntryOnceAfterComingBack() {
        // Coming back from the ROM details must not add the entries again. The test waits until at
        // least five are there, then requires exactly five, so duplicates would show as more.
        open(homeList, 4, R.id.rombergEvaluationDoneResultsFragment)
        var b = FragmentRombergEvaluationDoneResultsBinding.bind(screen.requireView())
        b.seeOtherEvals.performClick()
        open(b.recyclerEvaluationsDetails, 3, R.id.evaluationsDoneResultsDetailsFragment)
        navHost.navController.popBackStack()
        until { screen is RombergEvaluationDoneResultsFragment && screen.view != null }
        b = FragmentRombergEvaluationDoneResultsBinding.bind(screen.requireView())
        until { b.differenceValueArea.text.isNotEmpty() && b.recyclerEvaluationsDetails.adapter!!.itemCount >= 5 }
        assertEquals(5, b.recyclerEvaluationsDetails.adapter!!.itemCount)
    }

    @Test
    fun backRightAfterOpeningAnEntryStaysOnTheStartScreen() {
        // Back is pressed at once after the click, with no wait for the destination. After 200 ms
        // more of idling, the start screen must still be current.
        open(homeList, 4, R.id.rombergEvaluationDoneResultsFragment)
        val b = FragmentRombergEvaluationDoneResultsBinding.bind(screen.requireView())
        b.seeOtherEvals.performClick()
        rowsOf(b.recyclerEvaluationsDetails, 5)[3].performClick()
        activity.onBackPressedDispatcher.onBackPressed()
        until { screen is HomeFragment && screen.view != null }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(R.id.homeFragment, navHost.navController.currentDestination!!.id)
    }
}
