/*
 * A region code and name, selectable through SelectModel, unselected by default.
 */
package com.melroto.nongjilianmeng.model

data class AreaBean(
        val code: String?,
        val name: String?,
        override var isSelected: Boolean = false) : SelectModel
