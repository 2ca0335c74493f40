/*
 * A shipping address that can travel in an Intent or Bundle and be marked as selected in a list.
 * writeToParcel and the Parcel constructor must keep the same field order: strings in declaration
 * order, with the two booleans stored as ints at their positions. If the order differs, fields are
 * read back shifted into the wrong properties.
 */
package com.melroto.nongjilianmeng.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 收货地址
 */
data class MemberAddressListBean(
        val ID: String,
        val Contact: String,
        val Mobile: String,
        val Area: String,
        val Address: String,
        val DefaultAddr: Boolean,
        val provcode: String,
        val provname: String,
        val citycode: String,
        val cityname: String,
        val borocode: String,
        val boroname: String,
        override var isSelected: Boolean = false
) : Parcelable, SelectModel {
    /**
     * Reads in writeToParcel's order; each readString()!! throws if a null string was written, so
     * no string field may be null when parcelled.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() == 1,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() == 1)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(ID)
        parcel.writeString(Contact)
        parcel.writeString(Mobile)
        parcel.writeString(Area)
        parcel.writeString(Address)
        // Booleans travel as 1 or 0 and come back as readInt() == 1.
        parcel.writeInt(if (DefaultAddr) 1 else 0)
        parcel.writeString(provcode)
        parcel.writeString(provname)
        parcel.writeString(citycode)
        parcel.writeString(cityname)
        parcel.writeString(borocode)
        parcel.writeString(boroname)
        // isSelected is parcelled too, so a selection survives being passed to another screen.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    /**
     * Named CREATOR so the platform finds the static CREATOR field it needs to rebuild the object.
     */
    companion object CREATOR : Parcelable.Creator<MemberAddressListBean> {
        override fun createFromParcel(parcel: Parcel) = MemberAddressListBean(parcel)

        override fun newArray(size: Int): Array<MemberAddressListBean?> = arrayOfNulls(size)
    }
}
