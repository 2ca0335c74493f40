/*
 * Groups a shop's cart products with the shop's fare, id, name and source tag, and tracks
 * selection through the SelectModel flag on both the group and each product. Both classes flatten
 * themselves to an Android Parcel field by field. Each Parcel constructor rebuilds an object by
 * reading values in exactly the order writeToParcel wrote them. The nested list is restored
 * through LstProduct's CREATOR, so the two classes must change together.
 */
package com.melroto.nongjilianmeng.model

import android.os.Parcel
import android.os.Parcelable

data class GoodsServerCartBean(
    val fare: Double,
    val lstProduct: List<LstProduct>,
    val shopid: String,
    val shopname: String,
    val sourcefrom: String,
    override var isSelected: Boolean = false
) : SelectModel, Parcelable {
    /**
     * Reads fields in the same order writeToParcel writes them; any mismatch would shift every
     * later value. The !! calls turn a missing string or list into a NullPointerException instead
     * of a null in a non-null property.
     */
    constructor(parcel: Parcel) : this(
        parcel.readDouble(),
        parcel.createTypedArrayList(LstProduct.CREATOR)!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readByte() != 0.toByte()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(fare)
        // Each product goes through its own writeToParcel, which is why the reader needs
        // LstProduct.CREATOR to rebuild the list.
        parcel.writeTypedList(lstProduct)
        parcel.writeString(shopid)
        parcel.writeString(shopname)
        parcel.writeString(sourcefrom)
        // Booleans travel as one byte: true becomes 1, and the reader maps any nonzero byte back
        // to true.
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    data class LstProduct(
        val belongsitem: Int,
        val bonus: Double,
        val fare: Double,
        val ggid: String?,
        val ggname: String?,
        val groupid: String?,
        val isupdown: Boolean,
        val item: Int,
        val productimg: String?,
        val productname: String,
        var shopid: String,
        val productno: String,
        val productspec: String?,
        val retailprice: Double,
        val isEdit: Boolean = false,
        val sysid: Int,
        var quantity: Int = 1,
        val vbonus: Double,
        override var isSelected: Boolean = false
    ) : SelectModel, Parcelable {
        /**
         * All nineteen values are read in declared order, including isEdit, quantity and
         * isSelected, so the primary constructor's defaults never apply here. Nullable strings
         * such as ggid are read without !!, while productname, shopid and productno must be
         * non-null.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readDouble(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString(),
            parcel.readDouble(),
            parcel.readByte() != 0.toByte(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readDouble(),
            parcel.readByte() != 0.toByte()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(belongsitem)
            parcel.writeDouble(bonus)
            parcel.writeDouble(fare)
            parcel.writeString(ggid)
            parcel.writeString(ggname)
            parcel.writeString(groupid)
            parcel.writeByte(if (isupdown) 1 else 0)
            parcel.writeInt(item)
            parcel.writeString(productimg)
            parcel.writeString(productname)
            parcel.writeString(shopid)
            parcel.writeString(productno)
            parcel.writeString(productspec)
            parcel.writeDouble(retailprice)
            parcel.writeByte(if (isEdit) 1 else 0)
            parcel.writeInt(sysid)
            parcel.writeInt(quantity)
            parcel.writeDouble(vbonus)
            parcel.writeByte(if (isSelected) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Lets Parcel.createTypedArrayList and Android's parcelable machinery build LstProduct
         * instances and typed arrays.
         */
        companion object CREATOR : Parcelable.Creator<LstProduct> {
            override fun createFromParcel(parcel: Parcel): LstProduct {
                return LstProduct(parcel)
            }

            override fun newArray(size: Int): Array<LstProduct?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<GoodsServerCartBean> {
        override fun createFromParcel(parcel: Parcel): GoodsServerCartBean {
            return GoodsServerCartBean(parcel)
        }

        override fun newArray(size: Int): Array<GoodsServerCartBean?> {
            return arrayOfNulls(size)
        }
    }
}
