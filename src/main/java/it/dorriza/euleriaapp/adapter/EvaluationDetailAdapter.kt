package it.dorriza.euleriaapp.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.dorriza.euleriaapp.R
import it.dorriza.euleriaapp.data.EvaluationDetail
import it.dorriza.euleriaapp.utils.Utils

/**
 * The done evaluations of a patient, one row each: execution date, name and kind. At most one row
 * is selected; a tap on a row calls the item click listener, which marks the selection itself.
 */
class EvaluationDetailAdapter : RecyclerView.Adapter<EvaluationDetailAdapter.EvaluationDetailViewHolder>() {

    private var evaluationDetails = arrayListOf<EvaluationDetail>()

    /** One flag per row, a copy of the list given: callers refill their own list from it. */
    var selectionList = arrayListOf<Boolean>()
        private set

    private var itemClickListener: ((EvaluationDetail, EvaluationDetailViewHolder, Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EvaluationDetailViewHolder {
        val row = LayoutInflater.from(parent.context).inflate(R.layout.layout_balance_result_list_item, parent, false) as TextView
        return EvaluationDetailViewHolder(row, this)
    }

    override fun onBindViewHolder(holder: EvaluationDetailViewHolder, position: Int) {
        holder.bind(evaluationDetails[position], selectionList.getOrElse(position) { false })
    }

    override fun getItemCount(): Int = evaluationDetails.size

    /** Keeps the caller's list itself. */
    fun setList(list: ArrayList<EvaluationDetail>) {
        evaluationDetails = list
        notifyDataSetChanged()
    }

    fun setSelectionList(list: ArrayList<Boolean>) {
        selectionList = ArrayList(list)
        notifyDataSetChanged()
    }

    /** Sets the flag of position and clears every other one. */
    fun updateSelectionList(position: Int, value: Boolean) {
        for (i in selectionList.indices) {
            selectionList[i] = i == position && value
        }
        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: (EvaluationDetail, EvaluationDetailViewHolder, Int) -> Unit) {
        itemClickListener = listener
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
            rowText.setBackgroundResource(if (selected) R.drawable.violet_bg else 0)
            rowText.setTextColor(if (selected) Color.WHITE else context.getColor(R.color.basic_text_color))
            rowText.setOnClickListener {
                adapterReference.itemClickListener?.invoke(detail, this, bindingAdapterPosition)
            }
        }
    }
}
