package it.dorriza.euleriaapp.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import it.dorriza.euleriaapp.R

/**
 * A list of one-text rows of which at most one is selected: selectionList holds a flag per row (a
 * copy of the list given; a row with no flag is not selected), and a tap on a row calls the item
 * click listener, which marks the selection itself.
 */
abstract class SelectionListAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    var selectionList = arrayListOf<Boolean>()
        private set

    var itemClickListener: ((T, VH, Int) -> Unit)? = null
        private set

    protected fun inflateRow(parent: ViewGroup): TextView =
        LayoutInflater.from(parent.context).inflate(R.layout.layout_balance_result_list_item, parent, false) as TextView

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

    fun setItemClickListener(listener: (T, VH, Int) -> Unit) {
        itemClickListener = listener
    }
}
