package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import com.pelmebex.experimentalprediction.model.GameItem
import com.pelmebex.experimentalprediction.screen.CompleteCameDetailActivity

/**
 * Finished PK games; a row opens the finished game's detail.
 */
class GameListAdapter(context: Context?, data: List<GameItem>) : RowAdapter<GameItem>(context!!, data) {

    override fun rowText(item: GameItem) = "${item.title ?: ""}\n${item.result ?: ""}"

    override fun onRowClick(item: GameItem) {
        context.startActivity(CompleteCameDetailActivity.createIntent(context, item.id ?: ""))
    }
}
