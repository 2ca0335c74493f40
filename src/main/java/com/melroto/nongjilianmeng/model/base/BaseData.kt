/*
 * Positional request parameters whose meaning each call chooses; paging defaults to page 1, size
 * 10.
 */
package com.melroto.nongjilianmeng.model.base

/**
 * 描述：请求的通用参数，分页从1开始
 */
class BaseData {
    var para1: String = ""
    var para2: String = ""
    var para3: String = ""
    var para4: String = ""
    var para5: String = ""
    var pageindex: Int = 1
    var pagesize: Int = 10
}
