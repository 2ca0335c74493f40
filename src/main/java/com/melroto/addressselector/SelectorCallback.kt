package com.melroto.addressselector

/**
 * Reports chosen names level by level, or that the picker was dismissed.
 */
interface SelectorCallback {
    fun onProvinceSelected(province: String)
    fun onCitySelected(city: String)
    fun onSelectionCancelled()
}
