package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import android.view.View
import com.pelmebex.common.util.BaseListAdapter
import com.pelmebex.common.util.ViewHolder
import com.pelmebex.core.R
import com.pelmebex.experimentalprediction.module.FilterOption

/**
 * One filter group as a grid with a single checked choice; a tap checks the tapped choice.
 */
class PredictionGridAdapter(context: Context, data: List<FilterOption>, layoutId: Int)
    : BaseListAdapter<FilterOption>(context, ArrayList(data), layoutId) {

    override fun bindView(holder: ViewHolder, item: FilterOption) {
        holder.setText(R.id.content, item.name ?: "").setSelected(R.id.content, item.isChecked)
        holder.convertView.setOnClickListener(View.OnClickListener { check(item) })
    }

    private fun check(item: FilterOption) {
        data.forEach { it.isChecked = it === item }
        notifyDataSetChanged()
    }

    fun update(options: List<FilterOption>?) {
        data.clear()
        data.addAll(options ?: ArrayList())
        notifyDataSetChanged()
    }

    private fun checked() = data.firstOrNull { it.isChecked }

    fun selectedValue() = checked()?.value ?: ""

    fun displayValue() = checked()?.name ?: ""

    /** Back to the default choice, the first one. */
    fun clear() {
        data.firstOrNull()?.let { check(it) }
    }
}
