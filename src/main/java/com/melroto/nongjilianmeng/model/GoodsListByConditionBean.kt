/*
 * Holds one goods record parsed by Gson, which matches JSON keys to the constructor property
 * names, so renaming a property breaks parsing unless it carries a SerializedName annotation;
 * prices and quantities stay strings except RetailPrice.
 */
package com.melroto.nongjilianmeng.model

import com.google.gson.annotations.SerializedName

/**
 * shopid reads from either "SHOPID" or "shopid" and is the only nullable field; isSelected
 * overrides SelectModel and is the only var, so selection can change after parsing.
 */
data class GoodsListByConditionBean(
        val Bonus: String,
        val COMPANY: String,
        val Fare: String,
        val InventoryQty: String,
        val IsHotGoods: Boolean,
        val IsReceive: Boolean,
        val PicAddress1: String,
        val ProductName: String,
        val ProductNo: String,
        val ProductSpec: String,
        val Property: String,
        val RetailPrice: Double,
        @SerializedName(value = "SHOPID", alternate = ["shopid"]) val shopid: String? = "",
        val SellPrice1: String,
        val SellPrice2: String,
        val SellQty: String,
        val StanPurPrice: String,
        val Status: String,
        val SupplierNo: String,
        val Unit: String,
        val VBonus: String,
        val classifyno: String,
        val goodsmode: String,
        val rowid: String,
        override var isSelected: Boolean = false
):SelectModel
