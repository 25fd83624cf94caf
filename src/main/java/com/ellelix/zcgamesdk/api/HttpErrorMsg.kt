package com.ellelix.zcgamesdk.api

/**
 * Error body of a failed request: {"error": "..."}.
 */
class HttpErrorMsg {
    var error: String = ""
}
