package com.melroto.addressselector

/**
 * name is both the row text and the key the adapter compares for selection.
 */
interface AddressItem {
    val name: String

    val code: String
}
