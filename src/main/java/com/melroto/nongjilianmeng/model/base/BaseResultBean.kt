package com.melroto.nongjilianmeng.model.base

/**
 * 描述：返回体，code为0表示成功
 */
class BaseResultBean<T>(val code: Int, val message: String, val data: T)
