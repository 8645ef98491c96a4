/*
 * Binds each PredictionInfo into the grid cell layout passed in by GameDetailActivity. Each cell
 * reflects the isSelected flag that the activity's click listener keeps on the items.
 */
package com.pelmebex.experimentalprediction.screen

import android.content.Context
import android.graphics.Color
import com.pelmebex.common.util.BaseListAdapter
import com.pelmebex.common.util.ViewHolder
import com.pelmebex.core.R
import com.pelmebex.experimentalprediction.model.PredictionInfo

class PredictionGridAdapter(context: Context,
            data :List<PredictionInfo>,
            resource :Int,
            ) : BaseListAdapter<PredictionInfo>(context, data,resource) {
     /**
      * Null items are skipped. The title's selected state and colour follow isSelected, so only
      * the chosen plan is highlighted, and the description embeds the multiple.
      */
     override fun bindView(holder: ViewHolder?, item: PredictionInfo?) {
        if (null!=item) {
            holder?.setText(R.id.content, item.title)
                    ?.setText(R.id.desc, "命中返${item.multiple}倍")
                    ?.setSelected(R.id.content, item.isSelected)
                    ?.setTextColor(R.id.content, if (item.isSelected)Color.parseColor("#DB5858") else Color.parseColor("#888888"))
        }
    }
}
