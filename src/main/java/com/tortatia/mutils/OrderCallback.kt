package com.tortatia.mutils

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Logs the backend's answer to a report, or why it failed.
 */
class OrderCallback : Callback {
    override fun onFailure(call: Call, e: IOException) {
        Utils.logDebug(javaClass, "order report failed: " + e.message)
    }

    override fun onResponse(call: Call, response: Response) {
        response.use {
            Utils.logDebug(javaClass, "order report answered " + it.code + ": " + it.body?.string())
        }
    }
}
