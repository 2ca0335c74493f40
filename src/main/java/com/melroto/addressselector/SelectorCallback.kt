package com.melroto.addressselector

/**
 * Asks for the region lists level by level: the provinces, the cities of a chosen province code,
 * the areas of a chosen city code.
 */
interface SelectorCallback {
    fun onProvinceSelected(provinceCode: String)
    fun onCitySelected(cityCode: String)
    fun onProvinceListRequested()
}
