package com.pelmebex.experimentalprediction.adapter

import android.content.Context
import com.pelmebex.experimentalprediction.model.GameItem2
import com.pelmebex.experimentalprediction.screen.GameDetailActivity

/**
 * Open PK games; a row opens the game's detail.
 */
class GameListAdapter2(context: Context, data: List<GameItem2>) : RowAdapter<GameItem2>(context, data) {

    override fun rowText(item: GameItem2) = "${item.title ?: ""}\n${item.desc ?: ""}"

    override fun onRowClick(item: GameItem2) {
        context.startActivity(GameDetailActivity.createIntent(context, item.pkId ?: ""))
    }
}
