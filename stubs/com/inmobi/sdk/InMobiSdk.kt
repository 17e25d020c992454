// Stand-in for the InMobi SDK (com.inmobi.sdk; an ad service, not rebuilt): init checks the
// account id and reports the result to its listener; a success leaves the SDK initialized for the
// running application.
package com.inmobi.sdk

import android.app.ActivityThread
import android.content.Context
import android.util.Log

import org.json.JSONObject

object InMobiSdk {
    enum class LogLevel { ERROR, DEBUG }

    private var initializedApp: Context? = null
    private var logLevel = LogLevel.ERROR

    @JvmStatic
    fun getVersion(): String = "1.0.0"

    @JvmStatic
    fun isSDKInitialized(): Boolean =
        initializedApp != null && initializedApp === ActivityThread.currentApplication()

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
        initializedApp = context.applicationContext
        if (logLevel == LogLevel.DEBUG) Log.d("InMobi", "Initialized for account $accountId")
        listener?.onInitializationComplete(null)
    }
}

interface SdkInitializationListener {
    fun onInitializationComplete(error: Error?)
}
