/*
 * Immutable summary row for one course in a listing; CourseDataBean keeps these in its listCourse.
 */
package com.melroto.nongjilianmeng.model

data class CourseListBean(val browseqty: Int,
                          val coursetype: String,
                          val displaydate: String,
                          val inputrq: String,
                          val rowid: Int,
                          val sysid: Int,
                          val price: Double,
                          val pictureurl1: String = "",
                          val pictureurl2: String = "",
                          val title: String,
                          val url: String)
