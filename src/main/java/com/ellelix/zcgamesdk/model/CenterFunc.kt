package com.ellelix.zcgamesdk.model

/**
 * 功能：个人中心功能列表实体类
 */
data class CenterFunc(val position: Int, val icon: Int, val str: Int)
