package app.printer.device

import app.lan.Connection
import app.printer.Emulation
import app.printer.PrinterModel

/**
 * Finds out, on an open connection, which model is there and which emulation it speaks.
 */
internal interface PortHandler {
    val port: Connection
    var model: PrinterModel
    var emulation: Emulation

    fun connect(timeout: Int)
}

/**
 * Model and emulation stay Unknown until connect sets them.
 */
internal abstract class BasePortHandler(override val port: Connection) : PortHandler {
    override var model = PrinterModel.Unknown
    override var emulation = Emulation.Unknown
}
