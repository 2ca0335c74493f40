/*
 * Three nullable string fields; equality, hashCode and copy come from the data class.
 */
package com.melroto.nongjilianmeng.model

data class LotteryRecordOfHenBean(
    val HeadImg              : String ?              ,
    val NickName             : String ?              ,
    val Remark               : String ?              
)
