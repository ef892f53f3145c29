/*
 * Opens, uses and closes one printer connection on a background coroutine scope. openAsync,
 * closeAsync and sendCommandAsync each run on that scope under one shared Mutex, so open, close
 * and print never overlap, and the opened flag decides which of them may proceed. Opening picks a
 * port, optionally falling back to other interfaces from stored settings, then detects model and
 * emulation, wraps the port in an emulation, builds the Printer and hands the port to the status
 * monitor if a listener was set. Printing parses a command string for the detected emulation and
 * model and sends the resulting bytes through that Printer.
 */
package app.printer

import android.content.Context
import app.lan.Connection
import app.log.ErrorReporter
import app.printer.device.PortHandlerFactory
import app.printer.device.isAutoCutter
import app.printer.device.isCutterEquipped
import app.printing2.Stopwatch
import app.printer.settings.InterfaceSettings
import app.printer.settings.InterfaceSettingsFactory
import app.sync.ErrorCallback
import app.sync.SyncSession
import com.starmicronics.stario10.InterfaceType
import com.starmicronics.stario10.starxpandcommand.StarXpandCommandParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import printer.Printer
import printer.PrinterFactory
import printer.emulation.EmulationFactory
import printer.emulation.PrinterPort

class PrinterSession(val connectionSettings: ConnectionSettings, private val context: Context) {
    //CoroutineScope
    private val job: Job = SupervisorJob()
    /**
     * SupervisorJob keeps one failed async call (for example a failed open) from cancelling the
     * scope, so later calls on this session can still run.
     */
    private val scope = CoroutineScope(Dispatchers.Default + job)

    /**
     * Milliseconds, the budget for the whole open sequence including interface fallback, detection
     * and port configuration.
     */
    val openTimeout = 10000

    private val statusTimeout = 5000

    val printTimeout = 30000

    private val idleTimeout = 90000

    /**
     * Set when a session is built with known information, and replaced by the detected information
     * after each successful open.
     */
    var information: PrinterInformation? = null
        private set

    /**
     * Stays null until setCallback creates it, so an open without a listener skips all status
     * monitor wiring.
     */
    private var statusMonitor: SyncSession? = null

    private var connection: PrinterPort? = null

    private var printer: Printer? = null

    private var callback: DiscoveryListener? = null

    private var mutex: Mutex? = null

    private var opened: Boolean = false

    /**
     * Preloaded information lets fetchInformation and connectWithSettings reuse a known model,
     * emulation and interface settings.
     */
    constructor(information: PrinterInformation?, connectionSettings: ConnectionSettings, context: Context) : this(connectionSettings, context) {
        this.information = information
    }

    /**
     * Resolve model and emulation of the connected printer.
     */
    private fun fetchInformation(connection: Connection, timeout: Int, context: Context): PrinterInformation {
        //check timeout
        val localtimer = Stopwatch()
        localtimer.start()

        //get information
        val info = information ?: PrinterInformation()
        // Detection runs when the model or emulation is still Unknown, or when the information is
        // flagged ready. Otherwise the stored values are returned unchanged without talking to the
        // printer.
        if (info.model == PrinterModel.Unknown || info.emulation == Emulation.Unknown || info.isReady()) {
            //Create handler
            val handler = PortHandlerFactory.createHandler(connection, context)
            //Detect
            handler.connect(timeout - localtimer.elapsed().toInt())
            // The handler must resolve both values. A partial result is rejected rather than
            // stored.
            if (handler.model == PrinterModel.Unknown || handler.emulation == Emulation.Unknown) {
                val exception = UnsupportedException("Not supported model.")
                ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                throw exception
            }
            info.model = handler.model
            info.emulation = handler.emulation
        }
        return info
    }

    /**
     * Create [InterfaceSettings] for retry
     */
    private fun buildInterfaceSettings(context: Context): InterfaceSettings? {
        // Stored settings are preferred. The session's own identifier is used only when resolving
        // them yields nothing.
        val storedSettings = information?.let { InterfaceSettingsFactory.resolve(it.settings, context) }
        if (storedSettings != null) return storedSettings

        val settings = InterfaceSettings().apply {
            // Only the field for the selected interface gets the identifier. Types other than LAN,
            // Bluetooth and USB cannot be built here and throw.
            when (connectionSettings.interfaceType) {
                InterfaceType.Lan -> lanIdentifier = connectionSettings.identifier
                InterfaceType.Bluetooth -> bluetoothIdentifier = connectionSettings.identifier
                InterfaceType.Usb -> usbIdentifier = connectionSettings.identifier
                else -> throw IllegalStateException()
            }
            identifier = connectionSettings.identifier
        }
        settings.applyDefaults()
        return InterfaceSettingsFactory.resolve(settings, context)
    }

    /**
     * The monitor is created once with the session mutex and cached, so later setCallback calls
     * reuse the same instance.
     */
    private fun getStatusMonitor(): SyncSession {
        return getMutex().let { sessionMutex ->
            (statusMonitor ?: SyncSession(sessionMutex)).also { statusMonitor = it }
        }
    }

    private fun connectWithSettings(timeout: Int, context: Context): Connection? {
        //Get interface settings
        val info = information
        // A null result from building settings makes this return null, and openInternal then falls
        // back to a plain open of the configured port.
        val settings = (if (info != null && info.settings.isComplete()) info.settings else buildInterfaceSettings(context))
            ?: return null

        //Connect
        return tryConnect(connectionSettings.interfaceType, connectionSettings.identifier, settings, timeout, context)
    }

    /**
     * Connect printer.
     *
     * @param type selected interface type
     * @param identifier identifier of the selected interface
     */
    private fun tryConnect(type: InterfaceType, identifier: String, settings: InterfaceSettings, timeout: Int, context: Context): Connection {
        //Stopwatch
        val stopWatch = Stopwatch().also { it.start() }

        //connection
        var connection: Connection? = null

        //retry count.
        var count = 0
        // Each round tries the selected interface and then the USB, Bluetooth and LAN
        // alternatives. An alternative is skipped when it is the selected type or has no
        // identifier, and every failure is swallowed so the next candidate still runs.
        while (true) {
            //expand interface timeout grade by grade.
            val interfaceTimeout = count * 1000 + 2000
            //Connect [timeout] msec
            try {
                // Each attempt gets the round's interface timeout, capped by the time left. With
                // timeout 10000 and round 1 (3000 ms), an attempt starting at elapsed 8000 gets
                // 2000 ms instead of 3000.
                connection = PortRegistry.openPort(
                    type,
                    identifier,
                    if (stopWatch.elapsed() + interfaceTimeout < timeout) interfaceTimeout else timeout - stopWatch.elapsed().toInt(),
                    context
                )
            } catch (_: Exception) {
            }
            //check connection or timeout.
            if (connection != null || timeout < stopWatch.elapsed()) {
                // Stops on the first open port, or once the overall timeout has passed, even if
                // candidates remain in this round.
                break
            }
            //Connect by USB
            try {
                if (type != InterfaceType.Usb && settings.usbIdentifier != null) {
                    connection = PortRegistry.openPort(
                        InterfaceType.Usb,
                        settings.usbIdentifier!!,
                        if (stopWatch.elapsed() + interfaceTimeout < timeout) interfaceTimeout else timeout - stopWatch.elapsed().toInt(),
                        context
                    )
                }
            } catch (_: Exception) {
            }
            //check connection or timeout.
            if (connection != null || timeout < stopWatch.elapsed()) {
                break
            }
            //Connect by Bluetooth
            try {
                if (type != InterfaceType.Bluetooth && settings.bluetoothIdentifier != null) {
                    connection = PortRegistry.openPort(
                        InterfaceType.Bluetooth,
                        settings.bluetoothIdentifier!!,
                        if (stopWatch.elapsed() + interfaceTimeout < timeout) interfaceTimeout else timeout - stopWatch.elapsed().toInt(),
                        context
                    )
                }
            } catch (_: Exception) {
            }
            //check connection or timeout.
            if (connection != null || timeout < stopWatch.elapsed()) {
                break
            }
            //Connect by LAN
            try {
                if (type != InterfaceType.Lan && settings.lanIdentifier != null) {
                    connection = PortRegistry.openPort(
                        InterfaceType.Lan,
                        settings.lanIdentifier!!,
                        if (stopWatch.elapsed() + interfaceTimeout < timeout) interfaceTimeout else timeout - stopWatch.elapsed().toInt(),
                        context
                    )
                }
            } catch (_: Exception) {
            }
            //check connection or timeout.
            if (connection != null || timeout < stopWatch.elapsed()) {
                break
            }
            // The next round gives every attempt 1000 ms more: 2000, 3000, 4000 and so on.
            count++
        }
        // Reached only when the overall timeout runs out with no port opened on any interface.
        if (connection == null) {
            val exception = PrintException("Open failed.")
            ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
            throw exception
        }
        return connection
    }

    private fun sendCommands(commands: List<Byte>, timeout: Int) {
        // Throws when no Printer exists, which is the case before the first successful open.
        printer?.print(commands, timeout) ?: throw IllegalStateException()
    }

    /**
     * Synchronized so that concurrent first callers all get the same Mutex instead of each
     * creating their own.
     */
    @Synchronized
    private fun getMutex(): Mutex {
        return mutex ?: Mutex().also { mutex = it }
    }

    /**
     * Each step receives only the time left from the single openTimeout budget, measured by
     * localtimer.
     */
    private fun openInternal(timeout: Int) {
        //check timeout
        val localtimer = Stopwatch()
        localtimer.start()

        //connect with switchable interfaces.
        val connection = (if (connectionSettings.autoSwitchInterface) connectWithSettings(timeout - localtimer.elapsed().toInt(), context) else null)
            ?: PortRegistry.openPort(connectionSettings.interfaceType, connectionSettings.identifier, timeout - localtimer.elapsed().toInt(), context)

        // Any failure after the port is open closes it and removes it from the registry, so a
        // failed open leaves no port behind. The exception is then rethrown to the caller of
        // openAsync.
        try {
            //get information
            val info = fetchInformation(connection, timeout - localtimer.elapsed().toInt(), context)
            //Logging information.
            ErrorReporter.createLogEntry(this).info { "information - $info" }

            //Case other priter
            if (!info.model.isAutoCutter) {
                // Only printers whose model reports isAutoCutter are accepted here, even after
                // detection succeeded.
                val exception = UnsupportedException("Not supported model.")
                ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                throw exception
            }

            //Create communication.
            this.connection = EmulationFactory.createEmulation(connection, info.emulation, info.model).also { port ->
                port.configure(timeout - localtimer.elapsed().toInt())

                //Update interface backup settings.
                if (info.model.isCutterEquipped && connectionSettings.autoSwitchInterface) {
                    // Reads the interface settings from the printer itself, keeps the session
                    // identifier and persists them, so a later connectWithSettings can fail over
                    // to the printer's other interfaces.
                    val settingsFromPrinter = InterfaceSettingsFactory.fromPort(port, timeout - localtimer.elapsed().toInt())
                    settingsFromPrinter.identifier = connectionSettings.identifier
                    InterfaceSettingsFactory.store(settingsFromPrinter, context)

                    //Add/Set backup settings.
                    info.settings = settingsFromPrinter
                }
            }

            //Set to controller.
            this.information = info

            //Get handler
            printer = PrinterFactory.create(this.connection!!, info.model)

            // These steps run only when setCallback created a status monitor before this open.
            statusMonitor?.transport = this.connection!!
            statusMonitor?.errorCallback = object : ErrorCallback {
                override fun onError(error: SdkException) {
                    // Closing goes through closeAsync, so it takes the same mutex as open and
                    // print. Its failure is ignored.
                    scope.launch {
                        try {
                            closeAsync().await()
                        } catch (_: Exception) {
                        }
                    }
                }
            }
            statusMonitor?.setModel(info.model)
            // Resumed last, after the monitor has the new transport and model, and just before the
            // session is marked open.
            statusMonitor?.resumeLoop()

            this.opened = true
        } catch (e: Exception) {
            //Release
            connection.close()
            PortRegistry.removePort(connection)
            this.connection = null
            //Throw
            throw e
        }
    }

    /**
     * The port is released, not removed, in contrast with the failure path of openInternal. The
     * Printer and the port reference are kept until the next open replaces them.
     */
    private fun closeInternal() {
        //Pause
        statusMonitor?.pauseLoop()

        connection?.close()
        connection?.let { PortRegistry.releasePort(it) }

        this.opened = false
    }

    /**
     * Open with timeout.
     *
     * Open connection with target port.
     */
    fun openAsync(): Deferred<Unit> {
        ErrorReporter.createLogEntry(this).info { ErrorReporter.parameterMessage(connectionSettings) }
        // Failures surface only when the returned Deferred is awaited, including the "Already
        // Opened." StatusException.
        return scope.async {
            getMutex().withLock {
                if (opened) {
                    val exception = StatusException("Already Opened.")
                    ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                    throw exception
                }

                openInternal(openTimeout)
            }
        }
    }

    /**
     * Close connection.
     *
     * Disconnect printer.
     */
    fun closeAsync(): Deferred<Unit> {
        ErrorReporter.createLogEntry(this).info { ErrorReporter.parameterMessage() }
        return scope.async {
            getMutex().withLock {
                // Closing an unopened session does nothing and does not throw.
                if (opened) {
                    closeInternal()
                }
            }
        }
    }

    /**
     * Print commands.
     *
     * @param command commands compatible with the printer model.
     */
    fun sendCommandAsync(command: String): Deferred<Unit> {
        ErrorReporter.createLogEntry(this).info { ErrorReporter.parameterMessage(command) }
        return scope.async {
            getMutex().withLock {
                if (!opened) {
                    val exception = StatusException("Not opened.")
                    ErrorReporter.createLogEntry(this).info { ErrorReporter.errorMessage(exception) }
                    throw exception
                } else {
                    // Without information the parser gets Unknown for both emulation and model.
                    // Once opened, information always holds the detected values.
                    val commandList = StarXpandCommandParser(information?.emulation ?: Emulation.Unknown, information?.model ?: PrinterModel.Unknown).parse(command)
                    // Runs while the mutex is held, so a close or another print waits until these
                    // bytes are sent or printTimeout expires.
                    sendCommands(commandList.toList(), printTimeout)
                }
            }
        }
    }

    /**
     * Change listener.
     */
    fun setCallback(callback: DiscoveryListener?) {
        this.callback = callback
        // Creates the status monitor on first use. A monitor created after opening gets no
        // transport until the next open.
        getStatusMonitor().setListener(callback)
    }

    override fun toString(): String {
        return "openTimeout : $openTimeout, getStatusTimeout : $statusTimeout, " +
                "printTimeout : $printTimeout, " +
                "connectionSettings : {$connectionSettings}, information : {$information}"
    }
}
