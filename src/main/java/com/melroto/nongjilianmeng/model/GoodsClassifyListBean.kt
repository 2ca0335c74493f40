/*
 * Goods classify entry satisfying SelectModel through a mutable isSelected flag; every property
 * has a default, so construction needs no arguments.
 */
package com.melroto.nongjilianmeng.model

data class GoodsClassifyListBean (
    var ClassifyName: String?="",
    var ClassifyNo: String?="",
    var ParentNo: String?="",
    var pictureurl: String?="",
    override var isSelected: Boolean=false,
    val Remark: String?=""
    ): SelectModel
