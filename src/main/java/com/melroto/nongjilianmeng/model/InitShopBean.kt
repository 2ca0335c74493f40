/*
 * Pairs a shop's ID with its name, both as strings.
 */
package com.melroto.nongjilianmeng.model

data class InitShopBean (
        val ShopID: String,
        val ShopName: String
)
