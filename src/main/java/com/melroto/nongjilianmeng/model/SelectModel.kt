/*
 * Contract for objects that expose a readable and writable selection flag.
 */
package com.melroto.nongjilianmeng.model

interface SelectModel {
    var isSelected: Boolean
}
