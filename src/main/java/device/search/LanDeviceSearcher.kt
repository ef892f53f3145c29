/*
 * Finds printers on the local network over UDP. For each site-local IPv4 interface, a background
 * task repeatedly sends discovery probes to that interface's broadcast address, or to one given
 * address, and parses the replies into ConnectionInfo records. launchSearch reports each parsed
 * reply through a SearchListener. It calls onSearchFinished once every probe task has ended, which
 * happens only after the ReceiveControl is stopped. discover turns replies into PrinterSession
 * objects for a PrinterDiscoverer listener, while findDevice blocks until a matching reply or the
 * control's limit stops the search.
 */
package device.search

import android.content.Context
import app.printer.info.ConnectionInfo
import app.log.ErrorReporter
import app.printer.CommunicationException
import app.printer.ConnectionSettings
import app.printer.ErrorCode
import app.printer.PrinterDiscoverer
import app.printer.PrinterException
import app.printer.PrinterInformation
import app.printer.PrinterSession
import app.printer.commands.BroadcastCommands
import app.printer.device.PrinterSpec
import app.printer.device.findModelByHardwarePattern
import app.printer.device.modelFamily
import app.printing2.NetworkUtils
import app.printing2.ReceiveControl
import app.printing2.Stopwatch
import app.printing2.TextUtils
import app.printing2.Validators
import app.usb.util.findSubnetMask
import com.starmicronics.stario10.InterfaceType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import parser.ParseState
import parser.StreamRecordParser
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.Inet4Address
import java.net.InetAddress
import kotlin.coroutines.coroutineContext

/**
 * A LAN based device discovery mechanism.
 */
class LanDeviceSearcher(context: Context) : BasePrinterDiscovery(context) {

  /**
   * Returns null for replies without an identifier; otherwise the model is looked up from the
   * reported name and the emulation follows from that model's family.
   */
  private fun createDevice(info: ConnectionInfo): PrinterSession? {
    val identifier = info.identifier ?: return null
    val settings = ConnectionSettings(
      interfaceType = InterfaceType.Lan,
      identifier = identifier
    )
    val printer = PrinterInformation()

    printer.setConnectionInfo(info)
    printer.settings.identifier = identifier
    printer.model = PrinterSpec.findModelByHardwarePattern(info.name)
    printer.emulation = printer.model.modelFamily
    return PrinterSession(printer, settings, context)
  }

  /**
   * Fails before any search starts when there is no site-local address, logging the exception
   * before throwing it.
   */
  override fun startScanning() {
    if (!NetworkUtils.hasSiteLocalAddress()) {
      val ex = PrinterException("Network unavailable.", ErrorCode.NetworkUnavailable)
      ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(ex) }
      throw ex
    }
  }

  /**
   * Callbacks arrive on IO threads and are relaunched in the caller's coroutine context. done is
   * set only after onStopped has run, and the loop below suspends in 10 ms steps so those launched
   * coroutines can run.
   */
  override suspend fun discover(listener: PrinterDiscoverer.Listener?, control: ReceiveControl?) {
    val scope = CoroutineScope(coroutineContext)
    var done = false
    launchSearch(object : SearchListener {
      override fun onSearchFinished() {
        scope.launch {
          listener!!.onStopped()
          done = true
        }
      }

      override fun onDeviceFound(info: ConnectionInfo) {
        val device = createDevice(info)
        if (device != null) {
          scope.launch { listener!!.onDeviceFound(device) }
        }
      }
    }, control!!, deviceName)
    while (!done) {
      delay(10)
    }
  }

  val deviceName: String? = null

  /**
   * Looks for printers on the local network by sending discovery packets
   * to the broadcast address of each local IPv4 interface, or to a given address.
   */
  companion object LanSearchHelper {
    /**
     * Blocks the calling thread in 10 ms sleeps until onSearchFinished. A match calls
     * control.stop(), which ends every probe loop; otherwise the limit set from timeout must stop
     * the control. An IPv4 identifier sends probes only to that address.
     */
    fun findDevice(identifier: String, timeout: Int): ConnectionInfo {
      var done = false
      var foundDevice: ConnectionInfo? = null
      val control = ReceiveControl().apply { setLimit(timeout) }
      val target = if (Validators.isIpv4(identifier)) identifier else null
      val normalId = TextUtils.normalizeMac(identifier)

      launchSearch(object : SearchListener {
        override fun onSearchFinished() {
          done = true
        }

        override fun onDeviceFound(info: ConnectionInfo) {
          // A reply matches when isDefinedByStar accepts the identifier, when the identifier
          // equals the reply's IP address, or when the normalized identifier equals its identifier
          // or name.
          val matchIp = isDefinedByStar(identifier) || identifier == info.ipAddress
          val matchId = normalId.compareTo(info.identifier ?: "") == 0
          val matchName = normalId.compareTo(info.name ?: "") == 0
          if (matchIp || matchId || matchName) {
            foundDevice = info
            control.stop()
          }
        }
      }, control, target)

      while (!done) Thread.sleep(10)
      return foundDevice ?: run {
        val ex = CommunicationException("Device not found.")
        ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(ex) }
        throw ex
      }
    }

    private fun launchSearch(
      listener: SearchListener,
      control: ReceiveControl,
      identifier: String?
    ) {
      val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
      scope.launch {
        // With no IPv4 site-local address the list stays empty and onSearchFinished runs at once;
        // it runs after the catch as well, so waiters are released even after an exception.
        val taskList = ArrayList<Deferred<Unit>>()
        try {
          NetworkUtils.getSiteLocalAddresses()
            .filterIsInstance<Inet4Address>()
            .forEach {
              // A PrinterException while preparing one interface skips only that interface, but
              // other exceptions, such as the IllegalArgumentException from
              // computeBroadcastAddress, end the whole loop.
              try {
                val address = it.hostAddress
                val mask = it.findSubnetMask()
                val searchAddress = identifier ?: computeBroadcastAddress(address, mask)
                val task = async { sendProbePackets(searchAddress, listener, control) }
                taskList.add(task)
              } catch (_: PrinterException) {
                // Skip this address.
              }
            }
          // Wait for tasks to end
          taskList.forEach { it.await() }
        } catch (e: Exception) {
          e.printStackTrace()
        }
        // Inform the listener that we're done searching for printers.
        listener.onSearchFinished()
      }
    }

    // Sets every host bit of the mask in the address.
    private fun computeBroadcastAddress(address: String, mask: String): String {
      if (!Validators.isIpv4(address) || !Validators.isIpv4(mask)) {
        throw IllegalArgumentException()
      }
      val addressParts = address.split('.')
      val maskParts = mask.split('.')
      val bytes = ByteArray(4)
      for (index in 0..3) {
        val addressPart = addressParts[index].toInt()
        val maskPart = maskParts[index].toInt()
        val hostBits = maskPart.inv()
        val broadcastPart = addressPart or hostBits
        bytes[index] = broadcastPart.toByte()
      }
      return InetAddress.getByAddress(bytes).hostAddress
    }

    /**
     * Each round sends the 4.0.0 probe, waits 10 ms, sends the 1.0.0 probe to port 22222, then
     * listens until stopwatch.elapsed() exceeds 500 or the control stops. Rounds repeat until the
     * control is stopped.
     */
    private fun sendProbePackets(address: String, listener: SearchListener, control: ReceiveControl) {
      val parser = StreamRecordParser()
      val probeV4 = BroadcastCommands.buildBroadcast("4.0.0")
      val probeV1 = BroadcastCommands.buildBroadcast("1.0.0")
      val host = InetAddress.getByName(address)
      val socket = DatagramSocket()
      val stopwatch = Stopwatch()

      do {
        try {
          var packet = DatagramPacket(probeV4.toByteArray(), probeV4.size, host, 22222)
          socket.send(packet)

          Thread.sleep(10)

          packet = DatagramPacket(probeV1.toByteArray(), probeV1.size, host, 22222)
          socket.send(packet)

          stopwatch.start()

          while (true) {
            val buf = ByteArray(1024)
            packet = DatagramPacket(buf, 1024)
            // An idle socket times out after 10 ms and the catch swallows it, so the loop keeps
            // rechecking the stopwatch and the control.
            socket.soTimeout = 10 // 10 millis

            if (500 < stopwatch.elapsed() || control.isStopped()) break
            try {
              socket.receive(packet)
              val stream = packet.data
              // Only packet.length bytes of the buffer are valid, and each Success is reported at
              // once from this IO thread.
              val result = parser.parse(
                stream.toList(),
                packet.length
              )
              if (result.state == ParseState.Success) {
                val device = parser.getInfo()
                listener.onDeviceFound(device)
              }
            } catch (_: Exception) {
              // Just ignore the exception.
            }
          }
        } catch (_: Exception) {
          // Just ignore the exception.
        }
      } while (!control.isStopped())
      socket.close()
    }
  }

  interface SearchListener {
    fun onSearchFinished()
    fun onDeviceFound(info: ConnectionInfo)
  }
}
