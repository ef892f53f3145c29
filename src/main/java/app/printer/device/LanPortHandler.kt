/*
 * Maps a LAN printer's reported connection name to a model, and that model's modelFamily to the
 * emulation.
 */
package app.printer.device

import app.lan.LanPort
import app.printer.info.ConnectionInfo
import device.search.LanDeviceSearcher

/**
 * LAN 連線埠的處理器：取得連線資訊後，依其名稱判定機型與模擬模式
 */
internal class LanPortHandler(
    override val port: LanPort,
) : BasePortHandler(port) {
    public override fun connect(timeout: Int) {
        // Searches by identifier, bounded by timeout, only when the port holds no stored address.
        val connectionInfo: ConnectionInfo = port.getAddress() ?: LanDeviceSearcher.findDevice(port.identifier, timeout)
        model = PrinterSpec.findModelByHardwarePattern(connectionInfo.name)
        emulation = model.modelFamily
    }
}
