/*
 * Shows a list of recorded integer values with a degree sign, one row per entry of a left (or
 * only) list, plus an optional parallel right list that switches rows to a two-column layout.
 * Callers fill the lists with setList and the single-entry update methods, mark at most one row as
 * in progress through the shared selection flags, and read averages, minimum and maximum, all of
 * which ignore values of zero or below. Each view holder keeps a reference to the adapter and, on
 * bind, reads the adapter's whole list to decide whether its own value is the lowest or highest
 * and colors it to match.
 */
package it.dorriza.euleriaapp.adapter

import android.content.Context
import android.content.res.Resources
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.databinding.LayoutEvalValueListItemBinding
import kotlin.math.roundToInt

class EvaluationValuesListAdapter : RecyclerView.Adapter<EvaluationValuesListAdapter.EvaluationValueViewHolder>() {

    /**
     * Values for the only side, or the left side when the right list is filled; a value of 0 is
     * shown as "-" and, like any negative value, is left out of averages, minimum and maximum.
     */
    private val evaluationValuesList = arrayListOf<Int>()

    /**
     * Right-side values. While this is empty every row is bound in single-side mode. Once filled,
     * it must have at least as many entries as the left list, because onBindViewHolder indexes it
     * by the same position.
     */
    private val evaluationValuesListRight = arrayListOf<Int>()

    /**
     * One flag per row, read by bind at the holder's adapter position, so it must be at least as
     * long as the left list before any row is bound; a true flag shows that row's in-progress
     * layout instead of its values.
     */
    private var inProgressSelectionList = arrayListOf<Boolean>()

    /**
     * Only the value "right" has an effect: it gives in-progress rows a violet background.
     */
    private var evalSide = ""

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): EvaluationValueViewHolder {
        // Inflated with no parent, so RecyclerView attaches the root view itself.
        val binding = LayoutEvalValueListItemBinding.inflate(
            LayoutInflater.from(
                parent.context,
            ),
        )

        val resources = parent.resources
        val context = parent.context

        // Every holder gets its adapter reference right after construction; bind reads the
        // lateinit field, which would throw if it were unset.
        return EvaluationValueViewHolder(binding, resources, context).apply {
            setAdapterReference(
                this@EvaluationValuesListAdapter,
            )
        }
    }

    override fun onBindViewHolder(holder: EvaluationValueViewHolder, position: Int) {
        // The right value only exists for bilateral evaluations
        val rightValue: Int? = if (evaluationValuesListRight.isEmpty()) null else evaluationValuesListRight[position]

        holder.bind(evaluationValuesList[position], rightValue)
    }

    /**
     * Row count follows the left list alone; the right list is never consulted here.
     */
    override fun getItemCount(): Int {
        return evaluationValuesList.size
    }

    /**
     * Copies the contents of both lists, so later changes to the passed lists do not reach the
     * adapter. An empty secondList leaves the previous right list in place rather than clearing
     * it, so this call cannot switch a filled adapter back to single-side mode.
     */
    fun setList(list: ArrayList<Int>, secondList: ArrayList<Int>) {
        evaluationValuesList.clear()
        evaluationValuesList.addAll(list)
        if (secondList.isNotEmpty()) {
            evaluationValuesListRight.clear()
            evaluationValuesListRight.addAll(secondList)
        }

        // A full refresh, because every row's min/max coloring depends on the whole list.
        notifyDataSetChanged()
    }

    /**
     * Replaces the value at position, which must be within the list, by remove-then-insert, so the
     * size stays the same. The full refresh after notifyItemChanged matters because a new value
     * can change which other rows are the minimum or maximum: writing 20 at position 1 of [30, 0,
     * 45] makes the 30 row lose its min marking.
     */
    fun addElementToEvaluationList(position: Int, value: Int) {
        evaluationValuesList.removeAt(position)
        evaluationValuesList.add(position, value)
        notifyItemChanged(position)
        notifyDataSetChanged()
    }

    /**
     * Same replacement for the right list; it must already hold an entry at position.
     */
    fun addElementToEvaluationListRight(position: Int, value: Int) {
        evaluationValuesListRight.removeAt(position)
        evaluationValuesListRight.add(position, value)
        notifyItemChanged(position)
        notifyDataSetChanged()
    }

    fun setInProgressSelectionList(list: ArrayList<Boolean>) {
        if (list !== inProgressSelectionList) inProgressSelectionList.clear()
        // The adapter keeps the passed list itself rather than a copy, so later changes made by
        // the caller show up here. A different old list is emptied first, which also affects
        // anyone still holding it; the same list handed in again keeps its flags.
        inProgressSelectionList = list
    }

    /**
     * Mean of the positive values rounded to the nearest integer, or 0 when there are none; for
     * example, [10, 0, 15] averages 10 and 15 to 12.5, which roundToInt turns into 13.
     */
    fun getListAVG(): Int {
        val filteredList = evaluationValuesList
            .filter {
                listIntValues ->
                listIntValues > 0
            }

        var listAVG = 0
        if (filteredList.isNotEmpty()) listAVG = filteredList.average().roundToInt()

        return listAVG
    }

    /**
     * Same rule over the right list; an empty right list gives 0.
     */
    fun getListRightAVG(): Int {
        val filteredList = evaluationValuesListRight
            .filter {
                listIntValues ->
                listIntValues > 0
            }

        var rightListAVG = 0
        if (filteredList.isNotEmpty()) rightListAVG = filteredList.average().roundToInt()

        return rightListAVG
    }

    /**
     * Nothing is refreshed here, so the side takes effect on each row's next bind.
     */
    fun setSide(sideValue: String) {
        evalSide = sideValue
    }

    /**
     * Lowest positive left value. min() throws NoSuchElementException when no value is above 0, so
     * callers need at least one, which hasAtLeastAValueThatIsNotZero reports.
     */
    fun getMinValue(): Int {
        return evaluationValuesList.filter { listIntValues ->
            listIntValues > 0
        }.min()
    }

    /**
     * Highest positive left value, with the same need for at least one value above 0.
     */
    fun getMaxValue(): Int {
        return evaluationValuesList.filter {
                listIntValues ->
            listIntValues > 0
        }.max()
    }

    /**
     * Right-list counterpart of getMinValue; it also throws while the right list is empty or has
     * no value above 0.
     */
    fun getMinValueRight(): Int {
        return evaluationValuesListRight.filter {
                listIntValues ->
            listIntValues > 0
        }.min()
    }

    /**
     * Right-list counterpart of getMaxValue, with the same requirement.
     */
    fun getMaxValueRight(): Int {
        return evaluationValuesListRight.filter {
                listIntValues ->
            listIntValues > 0
        }.max()
    }

    /**
     * True when any left value is above 0; the right list is not checked, so this guards
     * getMinValue and getMaxValue only.
     */
    fun hasAtLeastAValueThatIsNotZero(): Boolean {
        val filteredList = evaluationValuesList
            .filter {
                value ->
                value > 0
            }

        filteredList.let {
            return it.isNotEmpty()
        }
    }

    /**
     * Sets the flag at position to value and resets every other flag to false, so afterwards at
     * most one flag is true. A position past the end of the flag list is ignored.
     */
    fun updateInProgressSelectionList(position: Int, value: Boolean) {
        if (position < inProgressSelectionList.size) {
            // notifyDataSetChanged only schedules the rebind for a later layout pass, so the flag
            // writes below are in place when rows are bound again; clearing a flag requests no
            // refresh here.
            if (value)notifyDataSetChanged()
            inProgressSelectionList[position] = value
            val size = inProgressSelectionList.size
            if (size > 0) {
                for (i in 0 until size) {
                    if (i != position) inProgressSelectionList[i] = false
                }
            }
        }
    }

    /**
     * Draws one row in either the single-side layout or the bilateral left/right layout, chosen on
     * each bind by whether a right value is passed.
     */
    inner class EvaluationValueViewHolder(
        val binding: LayoutEvalValueListItemBinding,
        val resources: Resources,
        val context: Context,
    ) : RecyclerView.ViewHolder(
        binding.root,
    ) {
        private lateinit var adapterReference: EvaluationValuesListAdapter

        /**
         * valueRight is null exactly when the adapter's right list is empty; the flag lookup uses
         * adapterPosition, the holder's current position.
         */
        fun bind(value: Int, valueRight: Int?) {

            if (valueRight == null) {
                if (!adapterReference.inProgressSelectionList[this.adapterPosition]) {
                    binding.registeredAngleLayout.visibility = View.VISIBLE
                    // Row label is the 1-based position, so the first row reads 1.
                    binding.registeredAngleLabel.text = (adapterPosition + 1).toString()

                    binding.layoutInProgress.visibility = View.GONE

                    binding.minMaxLable.visibility = View.GONE

                    if (value == 0) {
                        binding.minMaxLable.visibility = View.GONE

                        binding.registeredAngleValue.setTextColor(resources.getColor(R.color.basic_text_color, context.theme))
                        binding.registeredAngleValue.text = "-"
                    } else {
                        // Min and max are taken over the positive values of the whole left list,
                        // not just this row.
                        val nonZeroList = adapterReference.evaluationValuesList.filter {
                                listIntValues ->
                            listIntValues > 0
                        }

                        val min = nonZeroList.min()
                        val max = nonZeroList.max()

                        // Marking needs at least three rows and two positive values. [0, 0, 50]
                        // has only one positive value and stays plain. In [30, 0, 45, 60] the 30
                        // row turns red with the min label, 60 gets the online color with the max
                        // label, 45 stays plain and 0 shows "-".
                        if (adapterReference.evaluationValuesList.size >= 3 && nonZeroList.size > 1) {
                            // The min check comes first, so when every positive value is equal, as
                            // in [40, 40, 0], both 40 rows are marked as minimum.
                            if (value <= min) {
                                binding.minMaxLable.visibility = View.VISIBLE
                                binding.minMaxLable.setTextColor(resources.getColor(R.color.redError2, context.theme))

                                binding.registeredAngleValue.apply {
                                    setTextColor(resources.getColor(R.color.redError2, context.theme))
                                    binding.registeredAngleValue.text = "$value°"
                                }

                                binding.minMaxLable.setText(R.string.minLabel)
                            } else if (value >= max) {
                                binding.minMaxLable.visibility = View.VISIBLE
                                binding.minMaxLable.setTextColor(resources.getColor(R.color.onlineColor, context.theme))

                                binding.registeredAngleValue.apply {
                                    setTextColor(resources.getColor(R.color.onlineColor, context.theme))
                                    binding.registeredAngleValue.text = "$value°"
                                }

                                binding.minMaxLable.setText(R.string.maxLabel)
                            } else {
                                binding.minMaxLable.visibility = View.GONE
                                binding.registeredAngleValue.apply {
                                    setTextColor(resources.getColor(R.color.basic_text_color, context.theme))
                                    binding.registeredAngleValue.text = "$value°"
                                }
                            }
                        } else {
                            binding.minMaxLable.visibility = View.GONE

                            binding.registeredAngleValue.apply {
                                setTextColor(resources.getColor(R.color.basic_text_color, context.theme))
                                binding.registeredAngleValue.text = "$value°"
                            }
                        }
                    }
                } else {
                    binding.registeredAngleLayout.visibility = View.GONE

                    // Only the right side sets a background here; no branch sets or resets it for
                    // other sides.
                    if (adapterReference.evalSide == "right") {
                        binding.layoutInProgress.background =
                            resources.getDrawable(R.drawable.violet_bg, context.theme)
                    }

                    binding.layoutInProgress.visibility = View.VISIBLE
                    binding.minMaxLable.visibility = View.GONE
                }
            } else {
                Log.d("ValuesOFLists", "left: $value right: $valueRight position: $adapterPosition")
                // In bilateral mode each side is colored against its own list: the left value
                // against the left list's positive values, the right value against the right
                // list's.
                if (!adapterReference.inProgressSelectionList[this.adapterPosition]) {
                    binding.registeredAngleLayout.visibility = View.GONE
                    // The label is set although its layout stays hidden in this mode.
                    binding.registeredAngleLabel.text = (adapterPosition + 1).toString()
                    binding.layoutInProgressBilateral.visibility = View.GONE
                    // The min/max label stays hidden for the rest of this branch; the min cases
                    // below only change its text, so sides are marked by color alone.
                    binding.minMaxLable.visibility = View.GONE

                    binding.registeredLeftAngleLayout.visibility = View.VISIBLE
                    binding.registeredRightAngleLayout.visibility = View.VISIBLE

                    if (value == 0) {
                        binding.minMaxLable.visibility = View.GONE
                        binding.registeredLeftAngleValue.setTextColor(resources.getColor(R.color.basic_text_color, context.theme))
                        binding.registeredLeftAngleValue.text = "-"
                    } else {
                        val nonZeroList = adapterReference.evaluationValuesList.filter {
                                listIntValues ->
                            listIntValues > 0
                        }
                        val min = nonZeroList.min()
                        val max = nonZeroList.max()

                        Log.d("ValuesOFLists", "left min: $min right: $max position: $adapterPosition")

                        // Same threshold as in single-side mode: at least three left entries and
                        // two positive ones.
                        if (adapterReference.evaluationValuesList.size >= 3 && nonZeroList.size > 1) {
                            if (value <= min) {
                                binding.registeredLeftAngleValue.setTextColor(resources.getColor(R.color.redError2, context.theme))
                                binding.registeredLeftAngleValue.text = "$value°"
                                binding.minMaxLable.setText(R.string.minLabel)
                            } else if (value >= max) {
                                binding.registeredLeftAngleValue.setTextColor(resources.getColor(R.color.onlineColor, context.theme))
                                binding.registeredLeftAngleValue.text = "$value°"
                            } else {
                                binding.minMaxLable.visibility = View.GONE
                                binding.registeredLeftAngleValue.setTextColor(resources.getColor(R.color.basic_text_color, context.theme))
                                binding.registeredLeftAngleValue.text = "$value°"
                            }
                        } else {
                            binding.registeredLeftAngleValue.setTextColor(resources.getColor(R.color.basic_text_color, context.theme))
                            binding.registeredLeftAngleValue.text = "$value°"
                        }
                    }
                    // valueRight is smart-cast to Int here, since the null case went to the
                    // single-side branch.
                    if (valueRight == 0) {
                        binding.minMaxLable.visibility = View.GONE
                        binding.registeredRightAngleValue.apply {
                            setTextColor(resources.getColor(R.color.basic_text_color, context.theme))
                            binding.registeredRightAngleValue.text = "-"
                        }
                    } else {
                        val nonZeroList = adapterReference.evaluationValuesListRight.filter {
                                listIntValues ->
                            listIntValues > 0
                        }

                        val min = nonZeroList.min()
                        val max = nonZeroList.max()
                        Log.d("ValuesOFLists", "right min: $min right: $max position: $adapterPosition")

                        // The size check uses the right list's own length.
                        if (adapterReference.evaluationValuesListRight.size >= 3 && nonZeroList.size > 1) {
                            if (valueRight <= min) {
                                binding.registeredRightAngleValue.setTextColor(resources.getColor(R.color.redError2, context.theme))
                                binding.registeredRightAngleValue.text = "$valueRight°"
                                binding.minMaxLable.setText(R.string.minLabel)
                            } else if (valueRight >= max) {
                                binding.registeredRightAngleValue.setTextColor(resources.getColor(R.color.onlineColor, context.theme))
                                binding.registeredRightAngleValue.text = "$valueRight°"
                            } else {
                                binding.registeredRightAngleValue.setTextColor(resources.getColor(R.color.basic_text_color, context.theme))
                                binding.registeredRightAngleValue.text = "$valueRight°"
                            }
                        } else {
                            binding.registeredRightAngleValue.setTextColor(resources.getColor(R.color.basic_text_color, context.theme))
                            binding.registeredRightAngleValue.text = "$valueRight°"
                        }
                    }
                } else {
                    // In progress: both value columns are hidden and the bilateral in-progress
                    // layout shows the raw values instead.
                    binding.registeredLeftAngleLayout.visibility = View.GONE
                    binding.registeredRightAngleLayout.visibility = View.GONE
                    if (adapterReference.evalSide == "right") {
                        binding.layoutInProgressBilateral.background =
                            resources.getDrawable(R.drawable.violet_bg, context.theme)
                    }

                    // Each side shows its value once it is above 0 and "..." while it is 0 or
                    // below.
                    if (value > 0) binding.registeredLeftAngleValueInProgress.text = "$value"
                    else binding.registeredLeftAngleValueInProgress.text = "..."

                    if (valueRight > 0) binding.registeredRightAngleValueInProgress.text = "$valueRight"
                    else binding.registeredRightAngleValueInProgress.text = "..."

                    binding.layoutInProgressBilateral.visibility = View.VISIBLE
                }
            }
        }

        /**
         * Must run before bind, which reads the lateinit field; onCreateViewHolder calls it for
         * every holder it creates.
         */
        fun setAdapterReference(adapter: EvaluationValuesListAdapter) {
            adapterReference = adapter
        }
    }
}
