package io.cloudx.sdk.internal.tracker.crash

import android.content.Context

class PendingCrash(val errorMessage: String, val stackTrace: String, val timestamp: Long)

/** One crash kept in its own preferences file until it is taken. */
class PendingCrashStore(context: Context, name: String) {
    private val prefs = context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** Written synchronously: it runs in a dying process. */
    fun save(errorMessage: String, stackTrace: String, timestamp: Long) {
        prefs.edit()
            .putString(KEY_MESSAGE, errorMessage)
            .putString(KEY_STACK_TRACE, stackTrace)
            .putLong(KEY_TIMESTAMP, timestamp)
            .commit()
    }

    /** The kept crash, which is removed; null when there is none. */
    fun take(): PendingCrash? {
        val message = prefs.getString(KEY_MESSAGE, null) ?: return null
        val crash = PendingCrash(
            message,
            prefs.getString(KEY_STACK_TRACE, null).orEmpty(),
            prefs.getLong(KEY_TIMESTAMP, 0L),
        )
        prefs.edit().clear().commit()
        return crash
    }

    private companion object {
        const val KEY_MESSAGE = "error_message"
        const val KEY_STACK_TRACE = "stack_trace"
        const val KEY_TIMESTAMP = "timestamp"
    }
}
