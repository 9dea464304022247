/*
 * Lists a patient's done evaluations, one formatted text per row. Each row is coloured by the
 * selection flags kept in SelectionListAdapter. A tap gives the row's detail, holder and position
 * to the item click listener.
 */
package it.dorriza.euleriaapp.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.EvaluationDetail
import it.dorriza.euleriaapp.utils.Utils

/** The done evaluations of a patient, one row each: execution date, name and kind. */
class EvaluationDetailAdapter : SelectionListAdapter<EvaluationDetail, EvaluationDetailAdapter.EvaluationDetailViewHolder>() {

    /**
     * A var so that setList can swap in the caller's list without copying; changes the caller
     * later makes to that list appear only after a notify.
     */
    private var evaluationDetails = arrayListOf<EvaluationDetail>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EvaluationDetailViewHolder {
        return EvaluationDetailViewHolder(inflateRow(parent), this)
    }

    override fun onBindViewHolder(holder: EvaluationDetailViewHolder, position: Int) {
        // A row with no flag at its position is shown as unselected.
        holder.bind(evaluationDetails[position], selectionList.getOrElse(position) { false })
    }

    override fun getItemCount(): Int = evaluationDetails.size

    /** Keeps the caller's list itself. */
    fun setList(list: ArrayList<EvaluationDetail>) {
        evaluationDetails = list
        notifyDataSetChanged()
    }

    class EvaluationDetailViewHolder(
        private val rowText: TextView,
        val adapterReference: EvaluationDetailAdapter,
    ) : RecyclerView.ViewHolder(rowText) {

        fun bind(detail: EvaluationDetail, selected: Boolean) {
            val context = rowText.context
            // bodyPartCode and type name string resources (e_b_knee, bal_romberg, rom...)
            rowText.text = context.getString(R.string.done_evaluation_row, Utils.executionDateFormatterPatient(detail.executionDate),
                Utils.stringByName(context, detail.bodyPartCode), Utils.stringByName(context, detail.type))
            // Resource 0 clears the background, so a recycled holder drops an earlier selected
            // look.
            rowText.setBackgroundResource(if (selected) R.drawable.violet_bg else 0)
            rowText.setTextColor(if (selected) Color.WHITE else context.getColor(R.color.basic_text_color))
            rowText.setOnClickListener {
                // bindingAdapterPosition is taken at tap time, not bind time; it is NO_POSITION
                // (-1) if the holder is no longer in the adapter.
                adapterReference.itemClickListener?.invoke(detail, this, bindingAdapterPosition)
            }
        }
    }
}
