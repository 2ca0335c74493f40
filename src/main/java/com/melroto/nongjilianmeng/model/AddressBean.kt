/*
 * Represents one address-selector entry at any region level, plus a selection flag.
 */
package com.melroto.nongjilianmeng.model

import com.melroto.addressselector.AddressItem
import com.google.gson.annotations.SerializedName

class AddressBean : AddressItem{
    /**
     * Gson accepts provName or any alternate key, so province-through-circle JSON all maps onto
     * this class.
     */
    @SerializedName(value = "provName", alternate = ["cityName", "boroName", "villagename", "circleName"])
    override var name: String="";
    @SerializedName(value = "provCode", alternate = ["cityCode", "boroCode", "villagecode", "circleCode"])
    override var code: String=""
    var isSelected :Boolean=false
}
