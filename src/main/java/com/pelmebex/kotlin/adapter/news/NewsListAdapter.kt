package com.pelmebex.kotlin.adapter.news

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import android.widget.TextView
import com.pelmebex.core.datahandler.ApiUrlManager
import com.pelmebex.core.util.CommonUtil
import com.pelmebex.kotlin.model.bean.NewsItem

/**
 * The riddle list of a lottery; a row opens the article page, and a last row tells when there is
 * no more to load.
 */
class NewsListAdapter(private val context: Context?, private val list: List<NewsItem>, private val lotteryName: String?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var noMore = false

    fun setNoMore(noMore: Boolean) {
        this.noMore = noMore
        notifyDataSetChanged()
    }

    override fun getItemCount() = list.size + if (noMore && list.isNotEmpty()) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val padding = CommonUtil.dp2px(parent.context, 12f)
        val textView = TextView(parent.context).apply {
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return object : RecyclerView.ViewHolder(textView) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val textView = holder.itemView as TextView
        if (position >= list.size) {
            textView.text = "没有更多了"
            textView.setOnClickListener(null)
            return
        }
        val item = list[position]
        textView.text = "${item.title ?: ""}\n${item.time ?: ""}"
        textView.setOnClickListener {
            CommonUtil.openWebPage(context, ApiUrlManager.getInstance().buildUrl("v7/information/articledetail?id=" + item.id),
                    android.os.Bundle().apply { putString("title", lotteryName) })
        }
    }
}
