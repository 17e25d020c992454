// Stand-in for the InMobi SDK (com.inmobi.sdk; an ad service, not rebuilt): init checks the
// account id and reports the result to its listener; a success leaves the SDK initialized.
package com.inmobi.sdk

import android.content.Context
import android.util.Log

import org.json.JSONObject

object InMobiSdk {
    enum class LogLevel { ERROR, DEBUG }

    private var initialized = false
    private var logLevel = LogLevel.ERROR

    @JvmStatic
    fun getVersion(): String = "1.0.0"

    @JvmStatic
    fun isSDKInitialized(): Boolean = initialized

    @JvmStatic
    fun setLogLevel(level: LogLevel) {
        logLevel = level
    }

    @JvmStatic
    fun init(context: Context, accountId: String, consent: JSONObject?, listener: SdkInitializationListener?) {
        if (accountId.isBlank() || accountId.any { it.isWhitespace() }) {
            Log.e("InMobi", "Invalid account id: '$accountId'")
            listener?.onInitializationComplete(Error("Invalid account id: '$accountId'"))
            return
        }
        initialized = true
        if (logLevel == LogLevel.DEBUG) Log.d("InMobi", "Initialized for account $accountId")
        listener?.onInitializationComplete(null)
    }
}

interface SdkInitializationListener {
    fun onInitializationComplete(error: Error?)
}
