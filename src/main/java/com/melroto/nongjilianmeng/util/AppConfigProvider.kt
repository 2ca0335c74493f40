package com.melroto.nongjilianmeng.util

/**
 * 描述：应用配置的提供方，由Application实现；目前没有调用方需要的成员
 */
interface AppConfigProvider
