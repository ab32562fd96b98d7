/*
 * Queues each tracker event as JSON text in a disk cache and posts queued entries one at a time to
 * a fixed HTTPS endpoint. track writes the serialized event and then asks the cache to read an
 * entry. The cache hands that entry to onReadEventQueue, which sends it off the main thread. A
 * successful send removes the entry and asks the retry scheduler for an immediate retry. A failed
 * send aborts the entry and schedules a retry. The scheduler's retry callback is readEntry itself,
 * so every retry reads the queue again.
 */
package com.kakao.ad.tracker

import com.kakao.ad.common.json.Tracker
import com.kakao.ad.log.AdLogger
import com.kakao.ad.report.ErrorReporter
import com.kakao.ad.common.AppContext.INSTANCE as AppContext
import com.kakao.ad.common.ThreadUtils.INSTANCE as ThreadUtils
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import javax.net.ssl.HttpsURLConnection

internal class EventSender {

    private val userAgent = "${System.getProperty("http.agent")} KakaoAd/0.3.9"
    private val timeoutMillis = 5000
    private val eventQueue = DiskCache(AppContext.context, ::onReadEventQueue)
    private val retryScheduler = RetryScheduler(onRetry = eventQueue::readEntry)

    fun track(tracker: Tracker) {
        // The write block yields null when serialization throws, after the failure has been logged
        // and reported.
        eventQueue.write {
            try {
                tracker.toJson().toString()
            } catch (e: Exception) {
                AdLogger.error("Failed to export to JSON", e)
                ErrorReporter.getInstance().report(RuntimeException("Failed to export to JSON", e))
                null
            }
        }
        // A read is requested after every write, so a new event is attempted at once rather than
        // waiting for a retry.
        eventQueue.readEntry()
    }

    private fun onReadEventQueue(entry: DiskCache.Entry) {
        // send blocks on network I/O for up to the connect and read timeouts, so it must not run
        // on the main thread.
        ThreadUtils.runOffMainThread {
            if (send(entry.data)) {
                // retryNow triggers another readEntry through the scheduler, so after a success
                // the remaining queued entries keep draining.
                retryScheduler.retryNow()
                entry.remove()
            } else {
                retryScheduler.scheduleRetry()
                entry.abort()
            }
        }
    }

    /**
     * Returns true only when postJson finishes without throwing. Every exception, including the
     * IOException for a non-2xx status, becomes false. The more specific network exceptions are
     * caught first.
     */
    private fun send(data: String): Boolean {
        try {
            postJson(data)
            return true
        } catch (e: java.net.UnknownHostException) {
            AdLogger.warn("Failed to send a event :: Unknown Host")
        } catch (e: java.net.SocketTimeoutException) {
            AdLogger.warn("Failed to send a event :: Socket Timeout")
        } catch (e: java.net.SocketException) {
            AdLogger.error("Failed to send a event :: $e")
        } catch (e: Exception) {
            AdLogger.error("Failed to send a event", e)
        }
        return false
    }

    @Throws(IOException::class)
    private fun postJson(data: String) {
        val url = URL("https://bc.ad.example/bc")
        val conn = (url.openConnection() as HttpURLConnection).apply {
            if (this is HttpsURLConnection) {
                sslSocketFactory = TlsSocketFactory.INSTANCE
            }
            setRequestProperty("User-Agent", userAgent)
            setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connectTimeout = timeoutMillis
            readTimeout = timeoutMillis
            useCaches = false
            requestMethod = "POST"
            doOutput = true
        }
        try {
            val bytes = data.toByteArray()
            // Kotlin's toByteArray encodes as UTF-8, which matches the declared charset. The fixed
            // length must be set before the output stream is opened.
            conn.setFixedLengthStreamingMode(bytes.size)
            conn.outputStream.use { it.write(bytes) }

            // Reading responseCode waits for the server's reply. For example, a 503 throws
            // IOException, so send returns false and a retry is scheduled.
            val code = conn.responseCode
            if (code !in 200..299) {
                throw IOException("Invalid HTTP response [$code, ${conn.responseMessage}]")
            }
        } finally {
            conn.disconnect()
        }
    }
}
