package com.pelmebex.kotlin.model.entity

import com.pelmebex.kotlin.model.bean.NewsItem

/**
 * The riddle list of a lottery as posted on the RxBus after a page has loaded.
 */
class CharacterEntity {
    private var list: List<NewsItem>? = null
    private var lotteryName: String? = null
    private var noMore: Boolean = false

    fun setList(list: List<NewsItem>) {
        this.list = list
    }

    fun getList() = list

    fun setLotteryName(lotteryName: String?) {
        this.lotteryName = lotteryName
    }

    fun getLotteryName() = lotteryName

    fun setNoMore(noMore: Boolean) {
        this.noMore = noMore
    }

    fun isNoMore() = noMore
}
