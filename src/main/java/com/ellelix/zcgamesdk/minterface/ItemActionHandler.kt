/*
 * Item click callback whose empty default lets implementers skip onItemClick.
 */
package com.ellelix.zcgamesdk.minterface

interface ItemActionHandler<T> {
    fun onItemClick(t: T, pos: Int) {}
}
