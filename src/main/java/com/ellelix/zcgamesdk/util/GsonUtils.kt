/*
 * Parses JSON into a given class with one shared Gson; null input gives null.
 */
package com.ellelix.zcgamesdk.util

import com.google.gson.Gson

/**
 * json解析，解析失败时抛出异常，由调用方处理
 */
object GsonUtils {

    private val gson = Gson()

    fun <T> parserJsonToBean(json: String?, clazz: Class<T>): T = gson.fromJson(json, clazz)
}
