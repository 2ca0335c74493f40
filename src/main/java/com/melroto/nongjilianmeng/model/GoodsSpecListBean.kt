/*
 * Data models for a goods item as decoded from its source data: the outer class holds the item's
 * prices, stock and supplier fields, plus its picture list, its spec variants and its group-buy
 * entries. Only Spec is Parcelable, so a spec can travel alone in a Bundle or Intent. Its parcel
 * constructor and writeToParcel must read and write the same fields in the same order.
 */
package com.melroto.nongjilianmeng.model

import android.os.Parcel
import android.os.Parcelable

data class GoodsSpecListBean(
    val Address: String,
    val Bonus: Double,//货品佣金
    val Brand: String,//品牌
    val Classify_2: String,
    val Fare: Double,//客户运费
    val GoodsDetail: String,
    val InventoryQty: Int,//库存
    val InventoryQty1: Int,
    val ManyBuy: String,
    val PicAddress1: String,
    val PicAddress2: String,
    val PicAddress3: String,
    val PicAddress4: String,
    val PicAddress5: String,
    val PicAddress6: String,
    val ProductDesc: String,
    val ProductName: String,//货品名称
    val ProductNo: String,//货品编码
    val ProductSpec: String,//货品规格
    val Property: String,
    val RetailPrice: Double,//定价
    val freefareamount: Double,//满几件免运费
    val SellQty: Int,//即日销量
    val StanPrice: Double,//货品底价
    val StanPurPrice: Double,//基本单位为入货价
    val SellPrice3: Double?,//营销价
    val SupplierName: String,//供应商名称
    val SupplierNo: String,//供应商编码
    val Unit: String,
    val Status: String,
    val UDF10: String? = "",
    val VBonus: Double,//供应商佣金
    val listPic: List<Pic>?,
    val listSpec: List<Spec>?,
    val listMerge: List<ListMergeBean>,
    val packagespec: Int,//基本规格
    val shopid: String,
    val upc_barcode: String?,
    val upc_smallbarcode: String?
) {
    /**
     * One group-buy entry with its members and joined quantity; startTime, endTime, nowTime,
     * countTime and time are var, so they can be set after the entry is built.
     */
    data class ListMergeBean(
        val CREATE_DATE: String,//商品生产日期
        val SB002: String,//商品有效期截至
        val SHOPID: String,//供应商编码
        var startTime: String?,
        var endTime: String?,
        var nowTime: String?,
        var countTime: Long,
        var time: String?,
        val district: String,//区/县
        val listMergeMember: List<MergeMemberBean>,
        val okqty: Int//参与拼团数量

    ) {
        data class MergeMemberBean(
            val MS001: String,
            val MS002: String,
            val headimg: String?
        )
    }

    data class Pic(
            val fieldname: String,
            val path: String
    )

    /**
     * One selectable variant of the goods. quantity defaults to 1 and isSelected to false when
     * those fields are missing. isSelected is a var, so its value can be changed after the spec is
     * built.
     */
    data class Spec(
        val Bonus: Double,//货品佣金
        val Brand: String?,//品牌
        val Fare: Double,//客户运费
        val InventoryQty: Int,//库存
        val ManyBuy: Double?,
        val PicAddress1: String?,
        val ProductName: String,
        val ProductNo: String,
        val ProductSpec: String,
        val RetailPrice: Double,//定价
        val SellPrice3: Double,//营销价
        val SellQty: Int,//即日销量
        val quantity: Int=1,
        val relationqty: Int,//基本规格
        val StanPrice: Double,//货品底价
        val StanPurPrice: Double,//基本单位为入货价
        val Status: String,
        val SupplierName: String,//供应商名称
        val SupplierNo: String,
        val VBonus: Double,//供应商佣金
        val freefareamount: Double,//满几件免运费
        var isSelected: Boolean = false,
        val shopid:String
    ) : Parcelable {
        /**
         * Reads fields in exactly the order writeToParcel writes them. Adding, removing or
         * reordering a field on one side only shifts every later read. Brand and PicAddress1 are
         * nullable, so they are read without the non-null assertion used for the other strings.
         */
        constructor(parcel: Parcel) : this(
            parcel.readDouble(),
            parcel.readString(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readValue(Double::class.java.classLoader) as? Double,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readByte() != 0.toByte(),
            parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeDouble(Bonus)
            parcel.writeString(Brand)
            parcel.writeDouble(Fare)
            parcel.writeInt(InventoryQty)
            // ManyBuy is a nullable Double, so writeValue is used because it stores a type tag and
            // can encode null. The constructor reads it back with readValue and a safe cast.
            parcel.writeValue(ManyBuy)
            parcel.writeString(PicAddress1)
            parcel.writeString(ProductName)
            parcel.writeString(ProductNo)
            parcel.writeString(ProductSpec)
            parcel.writeDouble(RetailPrice)
            parcel.writeDouble(SellPrice3)
            parcel.writeInt(SellQty)
            parcel.writeInt(quantity)
            parcel.writeInt(relationqty)
            parcel.writeDouble(StanPrice)
            parcel.writeDouble(StanPurPrice)
            parcel.writeString(Status)
            parcel.writeString(SupplierName)
            parcel.writeString(SupplierNo)
            parcel.writeDouble(VBonus)
            parcel.writeDouble(freefareamount)
            // A Parcel has no boolean write here, so the flag is stored as 1 or 0. It is read back
            // as true for any nonzero byte.
            parcel.writeByte(if (isSelected) 1 else 0)
            parcel.writeString(shopid)
        }

        /**
         * Returns 0 because no fields are file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up a static field named CREATOR to rebuild Spec objects from a parcel; the
         * companion object's name provides it.
         */
        companion object CREATOR : Parcelable.Creator<Spec> {
            override fun createFromParcel(parcel: Parcel): Spec {
                return Spec(parcel)
            }

            /**
             * Returns an array of nulls with the requested size, which the framework fills in
             * afterward.
             */
            override fun newArray(size: Int): Array<Spec?> {
                return arrayOfNulls(size)
            }
        }
    }
}
