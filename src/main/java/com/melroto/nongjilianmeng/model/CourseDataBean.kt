/*
 * Pairs a course label with its course entries; isSelected defaults to false and, being a
 * constructor property, counts in equality.
 */
package com.melroto.nongjilianmeng.model

data class CourseDataBean(val course: String,
                          val listCourse: List<CourseListBean>,
                          override var isSelected: Boolean = false): SelectModel
