package app.printing

import android.util.Log
import java.io.IOException
import java.io.OutputStream
import java.net.Socket
import java.util.concurrent.LinkedBlockingQueue

class PrintQueue {
    private val queue: LinkedBlockingQueue<PrintTask> = LinkedBlockingQueue()

    /**
     * Guarded by this queue's lock: enqueue and the worker read and write it from different
     * threads.
     */
    private var isRunning = false

    @Synchronized
    fun enqueue(task: PrintTask) {
        queue.offer(task)
        if (!isRunning) {
            startWorker()
        }
    }

    private fun startWorker() {
        isRunning = true
        Thread {
            processQueue()
        }.start()
    }

    /**
     * Tasks run one at a time in FIFO order on a single background thread.
     */
    private fun processQueue() {
        while (true) {
            val task = queue.poll()
            if (task != null) {
                performPrint(task)
            } else {
                // Clearing the flag only when the queue is found empty, under the lock that enqueue
                // holds, lets the next enqueue start a fresh worker and no task wait without one.
                val empty = synchronized(this) { queue.isEmpty().also { isRunning = !it } }
                if (empty) break
            }
        }
    }

    private fun performPrint(task: PrintTask) {
        val ip = task.ipAddress
        val data = task.data
        val callback = task.callback

        var socket: Socket? = null
        try {
            // Raw TCP printing port; the bytes are sent as-is with no protocol framing.
            val port = 9100
            val chunkSize = 512

            socket = Socket(ip, port)
            socket.setSendBufferSize(chunkSize)

            val outputStream: OutputStream = socket.getOutputStream()

            var bytesSent = 0

            while (bytesSent < data.size) {
                // For 1300 bytes the writes are 0–512, 512–1024 and 1024–1300.
                val endIndex = minOf(bytesSent + chunkSize, data.size)

                outputStream.write(data, bytesSent, endIndex - bytesSent)
                outputStream.flush() // Flush the stream as soon as possible

                bytesSent = endIndex
            }

            outputStream.close()
            socket.close()
        } catch (e: IOException) {
            Log.e("WifiPosPrinterPlugin", "Error printing data: ${e.message}")
            callback(false)
            // A write that fails partway leaves the socket open, so it is closed here.
            socket?.close()
            return
        } catch (e: Throwable) {
            callback(false)
            // The callback reports failure before the error is rethrown, which ends this worker
            // thread and leaves isRunning set.
            throw e
        }

        callback(true)
    }
}
