package com.melroto.nongjilianmeng.model

/**
 * 关于我们bean
 */
data class AboutUsBean(val APP_Android1_Update: Boolean,
        val APP_Android1_Ver: String?,
        val APP_Ipad_Update: Boolean,
        val APP_Iphone_Ver: String?,
        val CompanyName: String?,
        val E_Mail: String?,
        val Remark: String?,
        val Telphone: String?,
        val Website: String?
)
