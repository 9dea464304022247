/*
 * Shows a session's Romberg results as one-text rows. updateList replaces the rows, and bind
 * styles each row from the selection flags kept by SelectionListAdapter. A tap on a row hands its
 * result, holder and position to the item click listener.
 */
package it.dorriza.euleriaapp.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.BalanceEvaluationsResultsTable

/**
 * One row per Romberg execution: its order, modality and side. At most one row is selected; a tap
 * on a row calls the item click listener, which marks the selection itself.
 */
class BalanceEvaluationResultsListAdapter :
    SelectionListAdapter<BalanceEvaluationsResultsTable, BalanceEvaluationResultsListAdapter.BalanceResultViewHolder>() {

    /**
     * The adapter owns this list: updateList copies the caller's rows into it, so later changes to
     * the caller's list show only after another updateList.
     */
    private val results = arrayListOf<BalanceEvaluationsResultsTable>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BalanceResultViewHolder {
        return BalanceResultViewHolder(inflateRow(parent), this)
    }

    override fun onBindViewHolder(holder: BalanceResultViewHolder, position: Int) {
        // A position past the end of selectionList counts as unselected, so the rows and the flags
        // may differ in length.
        holder.bind(results[position], selectionList.getOrElse(position) { false })
    }

    override fun getItemCount(): Int {
        return results.size
    }

    fun updateList(list: List<BalanceEvaluationsResultsTable>) {
        results.clear()
        results.addAll(list)
        notifyDataSetChanged()
    }

    class BalanceResultViewHolder(
        private val rowText: TextView,
        val adapterReference: BalanceEvaluationResultsListAdapter,
    ) : RecyclerView.ViewHolder(rowText) {

        fun bind(result: BalanceEvaluationsResultsTable, selected: Boolean) {
            val resources = rowText.resources
            // modality_id indexes romberg_modes directly, so an id outside that array throws here.
            val mode = resources.getStringArray(R.array.romberg_modes)[result.modality_id]
            // side_id 1 is left and 2 is right; bipodalic rows (4) have no side.
            val side = resources.getStringArray(R.array.sideArray).getOrElse(result.side_id - 1) { "" }
            // trim drops the space left by an empty side, so a bipodalic row reads like "3.
            // <mode>".
            rowText.text = "${result.execution_order}. $mode $side".trim()
            if (selected) {
                setSelectionUi()
            } else {
                // Background and colour are both reset because recycled holders may still show an
                // earlier row's selected look.
                rowText.background = null
                rowText.setTextColor(resources.getColor(R.color.basic_text_color, null))
            }
            rowText.setOnClickListener {
                // The position is read at tap time, not at bind time, so it follows later moves of
                // the row; it is NO_POSITION (-1) once the holder has left the adapter.
                adapterReference.itemClickListener?.invoke(result, this, bindingAdapterPosition)
            }
        }

        /**
         * Changes only the look; the next bind restores whatever selectionList says.
         */
        fun setSelectionUi() {
            rowText.setBackgroundResource(R.drawable.violet_bg)
            rowText.setTextColor(Color.WHITE)
        }
    }
}
