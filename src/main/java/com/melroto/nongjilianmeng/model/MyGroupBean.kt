/*
 * One page of team members; each member's logo, name and phone may be null.
 */
package com.melroto.nongjilianmeng.model

/**
 * 我的团队：一页的成员
 */
data class MyGroupBean(val memberlist: List<Memberlist>) {
    data class Memberlist(val logourl: String?, val membername: String?, val mobile: String?)
}
