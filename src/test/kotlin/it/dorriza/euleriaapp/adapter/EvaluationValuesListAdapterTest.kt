/*
 * Checks EvaluationValuesListAdapter by binding its rows into a RecyclerView inside a Robolectric
 * activity, then reading each row binding's text, visibility and text color. Each view test goes
 * through show. It gives the adapter a fresh all-false flag list and the readings, marks one row
 * if asked, and lays the recycler out by hand. The last test calls the average and extreme getters
 * on the adapter alone, with no view.
 */
package it.dorriza.euleriaapp.adapter

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import it.dorriza.euleriaapp.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvaluationValuesListAdapterTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val adapter = EvaluationValuesListAdapter()
    /**
     * Kept in a field so a test can read the flags afterwards; the asserts in
     * markedRowShowsInProgressAndClearsTheOthers show the adapter writes into this same list.
     */
    private var progress = arrayListOf<Boolean>()

    /**
     * One flag per left reading. Right defaults to empty for a one-sided evaluation, and
     * inProgress -1 marks no row. Every row must fit in the 1600 px height, or
     * findViewHolderForAdapterPosition returns null and the cast fails.
     */
    private fun show(left: List<Int>, right: List<Int> = emptyList(), inProgress: Int = -1): List<EvaluationValuesListAdapter.EvaluationValueViewHolder> {
        // a new list each time: the adapter empties the list it held before
        progress = ArrayList(left.map { false })
        adapter.setInProgressSelectionList(progress)
        adapter.setList(ArrayList(left), ArrayList(right))
        if (inProgress >= 0) adapter.updateInProgressSelectionList(inProgress, true)
        val recycler = RecyclerView(activity).apply {
            layoutManager = LinearLayoutManager(activity)
            this.adapter = this@EvaluationValuesListAdapterTest.adapter
        }
        activity.setContentView(recycler)
        // Measuring and laying out by hand creates and binds the view holders now, without waiting
        // for a frame.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 1600)
        return left.indices.map { recycler.findViewHolderForAdapterPosition(it) as EvaluationValuesListAdapter.EvaluationValueViewHolder }
    }

    /**
     * Resolved against the activity's theme so it compares as the same int as currentTextColor.
     */
    private fun color(id: Int) = activity.resources.getColor(id, activity.theme)

    @Test
    fun rowsShowValuesWithMinAndMaxMarked() {
        // Readings 20, 35, 50, 0: the 0 shows as "-". The lowest nonzero, 20, gets the min label
        // in redError2, and the highest, 50, gets the max label in onlineColor. 35 gets no label,
        // and row labels count from 1.
        val rows = show(listOf(20, 35, 50, 0)).map { it.binding }
        assertEquals("-", rows[3].registeredAngleValue.text.toString())
        assertEquals("20°", rows[0].registeredAngleValue.text.toString())
        assertEquals(View.VISIBLE, rows[0].minMaxLable.visibility)
        assertEquals(activity.getString(R.string.minLabel), rows[0].minMaxLable.text.toString())
        assertEquals(color(R.color.redError2), rows[0].registeredAngleValue.currentTextColor)
        assertEquals(View.GONE, rows[1].minMaxLable.visibility)
        assertEquals(color(R.color.basic_text_color), rows[1].registeredAngleValue.currentTextColor)
        assertEquals(activity.getString(R.string.maxLabel), rows[2].minMaxLable.text.toString())
        assertEquals(color(R.color.onlineColor), rows[2].registeredAngleValue.currentTextColor)
        assertEquals("3", rows[2].registeredAngleLabel.text.toString())
    }

    @Test
    fun minAndMaxNeedThreeRowsAndTwoReadings() {
        // With only two rows nothing is marked, and with three rows but one nonzero reading (40)
        // nothing is marked either.
        val two = show(listOf(20, 50)).map { it.binding }
        assertEquals(View.GONE, two[0].minMaxLable.visibility)
        assertEquals(color(R.color.basic_text_color), two[1].registeredAngleValue.currentTextColor)
        val one = show(listOf(0, 40, 0)).map { it.binding }
        assertEquals(View.GONE, one[1].minMaxLable.visibility)
    }

    @Test
    fun markedRowShowsInProgressAndClearsTheOthers() {
        adapter.setSide("right")
        // Row 1 in progress swaps its value layout for the in-progress one, while row 0 keeps its
        // value. Moving the mark to 2 clears flag 1, and index 5, past the end, leaves the flags
        // as they were.
        val rows = show(listOf(30, 0, 0), inProgress = 1).map { it.binding }
        assertEquals(View.VISIBLE, rows[1].layoutInProgress.visibility)
        assertEquals(View.GONE, rows[1].registeredAngleLayout.visibility)
        assertEquals(View.VISIBLE, rows[0].registeredAngleLayout.visibility)
        adapter.updateInProgressSelectionList(2, true)
        assertEquals(listOf(false, false, true), progress)
        adapter.updateInProgressSelectionList(5, true)
        assertEquals(listOf(false, false, true), progress)
        // the list it already holds, handed in again, keeps its flags
        adapter.setInProgressSelectionList(progress)
        assertEquals(listOf(false, false, true), progress)
    }

    @Test
    fun bilateralRowsShowBothSides() {
        // A nonempty right list switches every row to the two-sided layouts. The left minimum 20
        // is colored, the right 0 shows "-", and the in-progress row shows both raw numbers
        // without the degree sign.
        val rows = show(listOf(20, 30, 40), listOf(25, 0, 45), inProgress = 2).map { it.binding }
        assertEquals(View.VISIBLE, rows[0].registeredLeftAngleLayout.visibility)
        assertEquals(View.GONE, rows[0].registeredAngleLayout.visibility)
        assertEquals("20°", rows[0].registeredLeftAngleValue.text.toString())
        assertEquals(color(R.color.redError2), rows[0].registeredLeftAngleValue.currentTextColor)
        assertEquals("25°", rows[0].registeredRightAngleValue.text.toString())
        assertEquals("-", rows[1].registeredRightAngleValue.text.toString())
        assertEquals(View.VISIBLE, rows[2].layoutInProgressBilateral.visibility)
        assertEquals("40", rows[2].registeredLeftAngleValueInProgress.text.toString())
        assertEquals("45", rows[2].registeredRightAngleValueInProgress.text.toString())
    }

    @Test
    fun averagesAndExtremesLeaveOutMissingReadings() {
        // Zeros count as missing: left (30+45)/2 = 37.5 gives 38, right (10+21)/2 = 15.5 gives 16,
        // and the extremes skip the zeros too. All-zero readings with an empty right list give an
        // average of 0.
        adapter.setList(arrayListOf(0, 30, 45), arrayListOf(10, 0, 21))
        assertEquals(38, adapter.getListAVG())
        assertEquals(16, adapter.getListRightAVG())
        assertEquals(30, adapter.getMinValue())
        assertEquals(45, adapter.getMaxValue())
        assertEquals(10, adapter.getMinValueRight())
        assertEquals(21, adapter.getMaxValueRight())
        adapter.setList(arrayListOf(0, 0), arrayListOf())
        assertEquals(0, adapter.getListAVG())
        assertEquals(false, adapter.hasAtLeastAValueThatIsNotZero())
    }
}
