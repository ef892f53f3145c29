/*
 * Runs one print job in three timed phases: a subclass's prepare step, a raw write of the job
 * bytes through the port, then the subclass's finish step. One stopwatch splits the caller's
 * timeout, so each phase gets only what is left. For example, with 5000 ms where prepare uses 1200
 * ms, the write gets 3800.
 */
package printer

import app.log.ErrorReporter
import app.printer.DeviceException
import app.printer.ErrorCode
import app.printer.SdkException
import app.printing2.Stopwatch
import printer.emulation.PrinterPort

abstract class BasePrinter(
    private val port: PrinterPort,
    private val cutEnabled: Boolean,
    private val drawerEnabled: Boolean,
) : Printer {

    override fun print(data: List<Byte>, timeout: Int) {
        val watch = Stopwatch().also { it.start() }

        prepare(timeout - watch.elapsed().toInt())

        try {
            getPort().write(data, timeout - watch.elapsed().toInt())
        }
        catch (e: SdkException){
            // A port failure that happens after the budget has run out is reported as a print
            // timeout, and an earlier failure is logged and rethrown unchanged.
            if(watch.elapsed().toInt() > timeout){
                val exception = DeviceException("Print timed out.", ErrorCode.PrintingTimeout)
                ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                throw exception
            }else{
                ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(e) }
                throw e
            }
        }

        finish(timeout - watch.elapsed().toInt())
    }

    abstract fun prepare(timeout: Int)

    abstract fun finish(timeout: Int)

    abstract fun getPort(): PrinterPort
}
