/*
 * Holds one feed record: start, stop and take-hen flags, nullable date strings and feed counts.
 */
package com.melroto.nongjilianmeng.model

data class FeedListBean (
    val CreateDate: String?,
    val IsStart: Boolean,
    val IsStop: Boolean,
    val IsTakeHen: Boolean,
    val LastFeedDate: String?,
    val StartDate: String?,
    val SysID: String?,
    val TodayFeedTimes: String?,
    val TotalFeedTimes: String?
    )
