package com.melroto.nongjilianmeng.model

/**
 * 数据字典数据Bean
 */
data class BaseVarBean(val sysid: String?, val info: String?, val mcount: String?, var isSelected: Boolean = false)
