/*
 * Carries one carousel advertisement and makes it Parcelable so it can be passed inside an Android
 * Intent or Bundle. The secondary constructor rebuilds an instance by reading the nine fields in
 * exactly the order writeToParcel writes them. The CREATOR companion hands that constructor to the
 * framework.
 */
package com.melroto.nongjilianmeng.model

import android.os.Parcel
import android.os.Parcelable

data class CarouselBean(val AD_Name: String,
                        val AD_No: Int,
                        val PicAddress1: String,
                        val PicAddress2: String,
                        val AD_Location: String?="",
                        val Remark: String="",
                        val url: String?="",
                        val UDF01: String?="",
                        val UDF02: String?=""
): Parcelable {
    /**
     * Passes all nine values, so the defaults above never apply to unparceled instances; each read
     * must stay aligned by position with its write.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(AD_Name)
        // AD_No is the only int, so changing its type here or in the constructor would shift every
        // later read.
        parcel.writeInt(AD_No)
        parcel.writeString(PicAddress1)
        parcel.writeString(PicAddress2)
        parcel.writeString(AD_Location)
        parcel.writeString(Remark)
        parcel.writeString(url)
        parcel.writeString(UDF01)
        parcel.writeString(UDF02)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CarouselBean> {
        override fun createFromParcel(parcel: Parcel): CarouselBean {
            return CarouselBean(parcel)
        }

        override fun newArray(size: Int): Array<CarouselBean?> {
            return arrayOfNulls(size)
        }
    }

}
