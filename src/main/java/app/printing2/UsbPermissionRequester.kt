/*
 * Blocks the calling thread until Android grants USB permission for a device or accessory, or
 * until a timeout. awaitPermission returns at once if permission is already held. Otherwise, under
 * a lock on the companion's shared pendingReceivers map, it either sends a system permission
 * request or decides not to wait. Requests are throttled across all instances through the shared
 * lastRequestTime. Only after sending a request does it poll hasPermission every 100 ms until
 * permission is granted, the sleep is interrupted or the timeout passes, and it returns the final
 * hasPermission result.
 */
package app.printing2

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import java.util.HashMap

class UsbPermissionRequester(private val context: Context, timeoutMs: Int = 5000 ) {
    /**
     * A negative timeout becomes 0, so the wait loop gives up after its first 100 ms sleep.
     */
    private val timeoutMillis = timeoutMs.coerceAtLeast(0).toLong()
    /**
     * Cleared at the start of every awaitPermission call, so one interrupted wait does not cut
     * short the next.
     */
    private var interrupted = false

    fun awaitAccessoryPermission(accessory: UsbAccessory): Boolean {
        return awaitPermission(accessory)
    }

    fun awaitDevicePermission(device: UsbDevice): Boolean {
        return awaitPermission(device)
    }

    private fun awaitPermission(value: Any): Boolean {
        // Set when no request was sent now, so there is nothing to wait for
        var skipWait = false
        interrupted = false

        if (!hasPermission(value)) {
            // Uses the device name for a UsbDevice and the model for a UsbAccessory as the key
            // into pendingReceivers.
            val deviceIdentifier = deviceNameOf(value)

            synchronized(pendingReceivers) {
                val intent = PendingIntent.getBroadcast(
                    context,
                    0,
                    Intent("com.starmicronics.stario10.USB_PERMISSION"),
                    PendingIntent.FLAG_IMMUTABLE
                )
                // An existing entry for this key means no new request is sent from this call.
                val existing = pendingReceivers[deviceIdentifier]
                if (existing == null) {

                    // At most one permission request every 3 seconds
                    if (3000L < ((System.currentTimeMillis() - lastRequestTime))) {
                        // For example, if the last request was sent 1 s ago, the else branch sets
                        // skipWait and the call just returns the current permission.
                        lastRequestTime = System.currentTimeMillis()
                        requestPermission(value, intent)
                    } else {
                        skipWait = true
                    }
                }
                else {
                    // When an entry exists and more than 3 s have passed, every receiver is
                    // unregistered, the map is cleared and the throttle is reset to 0, so the next
                    // call can request at once; this call still does not wait.
                    if (3000L < ((System.currentTimeMillis() - lastRequestTime))) {
                        lastRequestTime = 0
                        pendingReceivers.values.forEach { context.unregisterReceiver(it) }
                        pendingReceivers.clear()
                    }
                    skipWait = true
                }
            }

            val startTime = System.currentTimeMillis()

            while (!hasPermission(value) && !skipWait) {
                try {
                    Thread.sleep(100)
                }
                catch (e: InterruptedException) {
                    interrupted = true
                }

                // With the default 5000 ms this breaks after roughly 50 sleeps if nothing is
                // granted; an interrupt breaks on the very next check.
                if (interrupted || hasPermission(value) || (System.currentTimeMillis() - startTime > timeoutMillis)) {
                    if (hasPermission(value)) {
                        // A grant resets the throttle, so a request for another device is not held
                        // back by this one.
                        lastRequestTime = 0
                    }

                    synchronized(pendingReceivers) {
                        pendingReceivers.remove(deviceIdentifier)
                    }
                    break
                }
            }
        }

        return hasPermission(value)
    }

    private fun deviceNameOf(value: Any): String {
        if (value is UsbDevice) {
            return value.deviceName
        }
        if (value is UsbAccessory) {
            return value.model
        }
        return ""
    }

    private fun requestPermission(value: Any, intent: PendingIntent) {
        // Without a USB system service no request is sent, and the wait then runs until the
        // timeout because hasPermission stays false.
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager? ?: return
        if (value is UsbDevice) {
            usbManager.requestPermission(value, intent)
        }
        else if (value is UsbAccessory) {
            usbManager.requestPermission(value, intent)
        }
    }

    private fun hasPermission(value: Any): Boolean {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager? ?: return false
        return if (value is UsbDevice) {
            usbManager.hasPermission(value)
        } else if (value is UsbAccessory) {
            usbManager.hasPermission(value)
        } else {
            false
        }
    }

    companion object {
        /**
         * Shared by all instances, so the pending entries and the 3 s throttle apply process-wide.
         */
        private val pendingReceivers = HashMap<String, BroadcastReceiver>()
        private var lastRequestTime = 0L
    }
}
