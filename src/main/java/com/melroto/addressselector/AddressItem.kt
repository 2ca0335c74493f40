package com.melroto.addressselector

/**
 * getName is both the row text and the key the adapter compares for selection.
 */
interface AddressItem {
    fun getName(): String

    fun getCode(): String
}
