/*
 * Holds one course's detail: price, watch flag and a list of nested CourseSrc entries that can
 * each be selected on their own through SelectModel.
 */
package com.melroto.nongjilianmeng.model

data class CourseDetailBean(val coursetype: String,
                            val inputrq: String,
                            val iswatchif: Boolean,
                            val listCourseSrc: List<CourseSrc>,
                            val msg: String,
                            val price: Double,
                            val shopid: String,
                            val src: String,
                            val sysid: Int,
                            val title: String) {
    /**
     * Because isSelected is a constructor property, toggling it changes equals and hashCode, so
     * two otherwise identical entries compare unequal when only one is selected.
     */
    data class CourseSrc(val src: String,
                         val url: String,
                         val sysid: Int,
                         val title: String ,
                         override var isSelected: Boolean = false):SelectModel
}
