package io.cloudx.sdk.internal.telemetry

import io.cloudx.sdk.internal.CXLogger
import io.cloudx.sdk.internal.util.CXResult
import io.cloudx.sdk.internal.util.ThreadUtils
import io.cloudx.sdk.internal.util.randomUUID

import kotlin.collections.ArrayDeque
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Remote logging tracker for SDK telemetry.
 * 
 * ## Overview
 * This tracker captures SDK log messages and asynchronously sends them to a remote endpoint.
 * It collects JSON log entries periodically and posts them in batches, with a
 * configurable endpoint and queue size.
 * 
 * ## Features
 * - **Batch Processing**: Collects log entries and sends them in periodic batches
 * - **Queue Management**: Prevents memory issues with configurable max queue size
 * - **Error Handling**: Logs and drops the batch on POST failure without crashing
 * - **Thread Safety**: Uses synchronized operations for concurrent access
 * - **Coroutine Support**: Integrates with Kotlin coroutines for async operations
 * 
 * ## Configuration
 * 
 * ### Default Settings
 * - [maxQueueSize]: 300 log entries
 * - [sendIntervalSeconds]: 10 seconds
 * - [scope]: IO dispatcher scope for network operations
 * 
 * ## Data Format
 * Each batch sends JSON with the following structure:
 * ```json
 * {
 *   "context": { ... },  // TelemetrySdkContext data
 *   "logs": [
 *     {
 *       "header": { ... },      // Telemetry header with a random id and timestamp
 *       "level": "ERROR",
 *       "message": "Log message",
 *       "throwable": "Exception details if present"
 *     }
 *   ]
 * }
 * ```
 * 
 * @param context SDK context information to include with log batches
 * @param endpointUrl Remote endpoint URL where log batches will be sent
 * @param api API client for making POST requests to remote endpoints
 * @param maxQueueSize Maximum number of log entries to queue before the oldest are dropped
 * @param sendIntervalSeconds Interval in seconds between batch send attempts
 * @param scope Coroutine scope for background operations
 * 
 * @see RemoteLogTelemetryApi
 * @see TelemetrySdkContext
 */
class RemoteLogTelemetryTracker(
    private val context: TelemetrySdkContext,
    private val endpointUrl: String,
    private val api: RemoteLogTelemetryApi,
    private val maxQueueSize: Int = 300,
    private val sendIntervalSeconds: Long = 10L,
    private val scope: CoroutineScope = ThreadUtils.createIOScope("RemoteLogTelemetryTracker"),
) {
    private val logger = CXLogger.forComponent("RemoteLogTelemetryTracker")
    /**
     * Not thread-safe on its own; every access goes through synchronized(this).
     */
    private val queue = ArrayDeque<JSONObject>()
    private var sendJob: Job? = null
    
    /**
     * Starts the periodic log sending process.
     * 
     * Begins a background coroutine that periodically sends accumulated log entries
     * to the remote endpoint. Subsequent calls are ignored if already started.
     * 
     * The sending interval is configured by [sendIntervalSeconds] and runs on the
     * configured coroutine [scope].
     */
    fun start() {
        // Repeated calls return here. Because stop resets sendJob to null, calling start after
        // stop launches a new loop.
        if (sendJob != null) {
            return
        }

        logger.d("Starting remote log tracker (interval=${sendIntervalSeconds}s, maxQueue=$maxQueueSize)")

        sendJob = scope.launch {
            while (isActive) {
                // The delay runs before the flush, so the first batch goes out one full interval
                // after start, not immediately.
                delay(sendIntervalSeconds.toDuration(DurationUnit.SECONDS))
                flush()
            }
        }
    }

    /**
     * Tracks a new log entry for remote sending.
     * 
     * Adds a log entry to the internal queue. If the queue is full ([maxQueueSize]),
     * the oldest entry is removed to prevent memory issues.
     * 
     * This method is thread-safe and can be called from any thread.
     * 
     * @param level Log level (e.g., "DEBUG", "INFO", "WARN", "ERROR")
     * @param message Log message content
     * @param timestamp Unix timestamp (milliseconds) when the log entry was created
     * @param throwable Optional throwable information as a string (exception class, message, stack trace)
     */
    fun trackLogEntry(
        level: String,
        message: String,
        timestamp: Long,
        throwable: String? = null,
    ) {
        // The entry is built outside the lock so the critical section covers only the queue
        // update.
        val event = JSONObject().apply {
            put("header", newTelemetryHeader(randomUUID(), timestamp))
            put("level", level)
            put("message", message)
            if (throwable != null) {
                put("throwable", throwable)
            }
        }

        synchronized(this) {
            // Evicts the oldest entry when full. For example, with 300 queued, the 301st call
            // drops the first. coerceAtLeast(1) keeps the newest entry when maxQueueSize is zero
            // or negative.
            if (queue.size >= maxQueueSize.coerceAtLeast(1)) {
                queue.removeFirst()
            }
            queue.addLast(event)
        }
    }

    /**
     * Stops the periodic log sending process.
     * 
     * Cancels the background coroutine and stops periodic sending. Any remaining
     * log entries in the queue will not be sent unless [flush] is called explicitly.
     */
    fun stop() {
        // Cancelling does not flush. Queued entries stay until flush is called or a restarted loop
        // sends them.
        sendJob?.cancel()
        sendJob = null
    }

    /**
     * Forces immediate sending of all queued log entries.
     * 
     * This suspending function sends all accumulated log entries to the remote endpoint.
     * If no entries are queued, the method returns immediately without making network calls.
     * 
     * The method:
     * 1. Snapshots and clears the current queue atomically
     * 2. Builds a JSON payload with context and log entries
     * 3. Sends the payload via [RemoteLogTelemetryApi]
     * 4. Logs success/failure status for debugging
     * 
     * Failed sends are logged and the same entries are not retried.
     * 
     * @throws CancellationException if the calling coroutine is cancelled
     */
    internal suspend fun flush() {
        // Snapshot and clear happen under one lock, so entries tracked during the POST land in the
        // next batch and no entry is sent twice.
        val batch = synchronized(this) {
            val items = queue.toList()
            queue.clear()
            items
        }
        
        // An empty queue makes no network call.
        if (batch.isEmpty()) {
            return
        }

        val payload = JSONObject().apply {
            put("context", context.toJson())
            put("logs", JSONArray().apply {
                batch.forEach { put(it) }
            })
        }

        logger.d("Flushing ${batch.size} remote log entries")

        // The batch was already removed from the queue, so on failure these entries are dropped
        // rather than requeued.
        val result = api.post(endpointUrl, payload)
        if (result is CXResult.Success) {
            logger.d("Successfully sent ${batch.size} log entries")
        }
        if (result is CXResult.Failure) {
            logger.w("Remote log send failed: ${result.error.formattedMessage}")
        }
    }
}
