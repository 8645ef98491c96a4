package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.pelmebex.core.util.CommonUtil

/**
 * Base of the PK list adapters: one text row per item (rowText), a click runs onRowClick.
 */
abstract class RowAdapter<T>(protected val context: Context, data: List<T>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    protected val items: MutableList<T> = ArrayList(data)

    abstract fun rowText(item: T): CharSequence

    open fun onRowClick(item: T) {
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val padding = CommonUtil.dp2px(context, 12f)
        val textView = TextView(context).apply {
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(textView) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder.itemView as TextView).text = rowText(item)
        holder.itemView.setOnClickListener(View.OnClickListener { onRowClick(item) })
    }

    /** Replaces the rows. */
    fun setData(data: List<T>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    /** Appends the rows of the next page. */
    fun update(data: List<T>) {
        items.addAll(data)
        notifyDataSetChanged()
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }
}
