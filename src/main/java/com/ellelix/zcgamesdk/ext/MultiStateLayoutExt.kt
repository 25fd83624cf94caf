/*
 * Helpers that set viewState: content 0, loading 1, error 2, empty 3.
 */
package com.ellelix.zcgamesdk.ext

import com.ellelix.zcgamesdk.widget.MultiStateLayout

fun MultiStateLayout.showLoading() {
    viewState = 1
}

fun MultiStateLayout.showError() {
    viewState = 2
}

fun MultiStateLayout.showEmpty() {
    viewState = 3
}

fun MultiStateLayout.showContent() {
    viewState = 0
}
