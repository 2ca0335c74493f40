/*
 * Immutable data holder: nullable string identifiers, a non-null Int State and Boolean Success,
 * and a Traces list that may itself be null.
 */
package com.melroto.nongjilianmeng.model

data class KdOrderTracesBean(
    val EBusinessID               : String?           ,
    val LogisticCode              : String?           ,
    val OrderCode                 : String?           ,
    val Reason                    : String?           ,
    val ShipperName               : String?           ,
    val ShipperCode               : String?           ,
    val State                     : Int               ,
    val Success                   : Boolean           ,
    val Traces                    : List<Trace>?      

){
    /**
     * Each entry holds two nullable strings and a Remark typed Any?, so callers must check its
     * type before use.
     */
    data class Trace(
        val AcceptStation             : String?   ,
        val AcceptTime                : String?   ,
        val Remark                    : Any?   
    )
}
