/*
 * Holds one callback for each region level to deliver its loaded list; each callback does nothing
 * by default.
 */
package com.melroto.addressselector

class ResultDataListener {
    var resultProvinceData: (List<AddressItem>) -> Unit = {}
    var resultCityData: (List<AddressItem>) -> Unit = {}
    var resultAreaData: (List<AddressItem>) -> Unit = {}
}
