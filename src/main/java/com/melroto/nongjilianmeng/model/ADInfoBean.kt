/*
 * Holds one advertisement's ids, two picture addresses and link, and a reassignable OkHttp qrCode
 * body.
 */
package com.melroto.nongjilianmeng.model

import okhttp3.ResponseBody

data class ADInfoBean(val AD_No: String?,
                      val AD_Name: String?,
                      val PicAddress1: String?,
                      val PicAddress2: String?,
                      val url: String?,
                      var qrCode: ResponseBody?
)
