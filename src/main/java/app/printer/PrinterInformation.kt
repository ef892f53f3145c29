package app.printer

import android.util.Log
import app.printer.info.Capabilities
import app.printer.info.ConnectionInfo
import app.printer.info.NetworkInfo
import app.printer.info.StatusInfo
import app.printer.settings.InterfaceSettings
import app.printing2.ReservedParameters

class PrinterInformation {
    /**
     * Connection settings
     */
    internal var settings = InterfaceSettings()
    /**
     * Model
     */
    var model : PrinterModel = PrinterModel.Unknown
    /**
     * Emulation
     */
    var emulation : Emulation = Emulation.Unknown
    /**
     * Ready state.
     */
    private var ready : Boolean = false

    /**
     * Connection Information
     */
    private var reservedParameters: ConnectionInfo? = null

    /**
     * Capabilities infomation.
     */
    private var capabilities: Capabilities? = null

    /**
     * Extra infomation.
     */
    private var extraInfo: StatusInfo? = null

    /**
     * NetworkInfo
     */
    private var networkInfo: NetworkInfo? = null

    /**
     * Connection reserved parameters.
     */
    fun getReservedParameters(): Map<String, String> {
        // Every call logs a warning, including calls made through toString.
        Log.w("StarPrinterInformation", "Reserved parameter.")
        val reserved: LinkedHashMap<String, String> = LinkedHashMap<String, String>()
        // Later sources overwrite earlier ones on equal keys: settings first, then connection,
        // capabilities, status and network info.
        reserved.putAll(ReservedParameters.of(settings))
        reservedParameters?.also { reserved.putAll(ReservedParameters.of(it)) }
        capabilities?.also { reserved.putAll(ReservedParameters.of(it)) }
        extraInfo?.also { reserved.putAll(ReservedParameters.of(it)) }
        networkInfo?.also { reserved.putAll(ReservedParameters.of(it)) }
        return reserved
    }

    /**
     * Ready state.
     */
    fun isReady(): Boolean{
        return ready
    }

    /**
     * Set ready state.
     */
    fun setReady(ready: Boolean){
        this.ready = ready
    }

    /**
     * Set capabilities info.
     */
    fun setCapabilities(capabilities: Capabilities?){
        this.capabilities = capabilities
    }

    /**
     * Set connection info.
     */
    fun setExtraInfo(info: ConnectionInfo?){
        // Despite its name, this stores connection info, which is merged as the second source of
        // reserved parameters.
        reservedParameters = info
    }

    /**
     * Set network info.
     */
    fun setNetworkInfo(info: NetworkInfo?){
        networkInfo = info
    }

    /**
     * Set status info.
     */
    fun setStatusInfo(info: StatusInfo?){
        // Status info is merged after capabilities, so its keys win over capability keys.
        extraInfo = info
    }

    override fun toString(): String {
        return "model : $model, emulation : $emulation, " +
                "reserved : ${getReservedParameters()}"
    }
}
