/*
 * Mutable record of decoded printer status fields, which PrinterStatus exposes through
 * getExtendedStatus. Every field is a boxed Boolean, Integer or ChannelMode that stays null until
 * its setter runs, so a null reading means that field was never set. Most fields are write-only
 * here: only bufferSize, overheated, presenterPaperPresent and position have getters. The class is
 * final, so the final modifier on some setters has no effect.
 */
package app.printer;

public final class ParsedDetails {
    private Boolean presenterPaperPresent;
    private Boolean headUp;
    private Boolean maintenanceRequired;
    private Boolean blackMarkDetected;
    private Boolean paperPresent;
    private Boolean paperNearEnd;
    /**
     * drawerOpen, drawerClosed and cashDrawerOpen are set independently, and nothing here keeps
     * them consistent with each other.
     */
    private Boolean drawerOpen;
    private Boolean drawerClosed;

    private Boolean cashDrawerOpen;
    private Boolean cutterError;
    private Boolean bluetoothConnected;
    private Boolean batteryLow;

    private Boolean overheated;
    /**
     * Holds ByHand or ByCommand; like the flags, these enum fields are null until set.
     */
    private ChannelMode outputMode;
    private ChannelMode inputMode;
    private Boolean printingEnabled;

    private Boolean powerSupplyError;
    private Boolean ribbonEmpty;
    private Boolean sensorFault;

    private Boolean lowPowerMode;

    private Boolean networkConnected;
    private Boolean paperJam;

    private Boolean temperatureError;
    private Boolean voltageError;
    private Boolean autoCutterError;

    /**
     * No unit or range check is applied to the Integer fields; any value, negative or null
     * included, is stored as given.
     */
    private Integer paperWidth;

    private Integer firmwareVersion;

    private Integer bufferSize;

    private Integer printSpeed;

    public final void setPresenterPaperPresent(Boolean value) {
        presenterPaperPresent = value;
    }

    public final void setHeadUp(Boolean value) {
        headUp = value;
    }

    public final void setMaintenanceRequired(Boolean value) {
        maintenanceRequired = value;
    }

    public final void setBlackMarkDetected(Boolean value) {
        blackMarkDetected = value;
    }

    public final void setPaperPresent(Boolean value) {
        paperPresent = value;
    }

    public final void setPaperNearEnd(Boolean value) {
        paperNearEnd = value;
    }

    public final void setDrawerOpen(Boolean value) {
        drawerOpen = value;
    }

    public final void setDrawerClosed(Boolean value) {
        drawerClosed = value;
    }

    public final void setCashDrawerOpen(Boolean value) {
        cashDrawerOpen = value;
    }

    /**
     * Setters do no validation or change tracking; each call replaces the previous value, null
     * included.
     */
    public void setCutterError(Boolean value) {
        cutterError = value;
    }

    public void setBatteryLow(Boolean value) {
        batteryLow = value;
    }

    public void setOverheated(Boolean value) {
        overheated = value;
    }

    public final void setPrintingEnabled(Boolean value) {
        printingEnabled = value;
    }

    public void setLowPowerMode(Boolean value) {
        lowPowerMode = value;
    }

    public void setBluetoothConnected(Boolean value) {
        bluetoothConnected = value;
    }

    public void setNetworkConnected(Boolean value) {
        networkConnected = value;
    }

    public void setPaperJam(Boolean value) {
        paperJam = value;
    }

    public void setSensorFault(Boolean value) {
        sensorFault = value;
    }

    public void setFirmwareVersion(Integer value) {
        firmwareVersion = value;
    }

    public final void setPaperWidth(Integer value) {
        paperWidth = value;
    }

    public void setTemperatureError(Boolean value) {
        temperatureError = value;
    }

    public void setOutputMode(ChannelMode paramChannelMode) {
        this.outputMode = paramChannelMode;
    }

    public void setInputMode(ChannelMode paramChannelMode) {
        this.inputMode = paramChannelMode;
    }

    public void setAutoCutterError(Boolean value) {
        this.autoCutterError = value;
    }

    public final void setBufferSize(Integer value) {
        bufferSize = value;
    }

    /**
     * Returns null when setBufferSize has never run, so unboxing the result into an int would
     * throw NullPointerException.
     */
    public final Integer getBufferSize() {
        return bufferSize;
    }

    public void setRibbonEmpty(Boolean value) {
        ribbonEmpty = value;
    }

    public void setVoltageError(Boolean value) {
        voltageError = value;
    }

    /**
     * Follows the same null rule: the result is null until setOverheated runs.
     */
    public Boolean getOverheated() {
        return this.overheated;
    }

    public final void setPrintSpeed(Integer value) {
        printSpeed = value;
    }

    public void setPowerSupplyError(Boolean value) {
        powerSupplyError = value;
    }

    public final Boolean getPresenterPaperPresent() {
        return presenterPaperPresent;
    }

    /**
     * Position of the last escape record an ESC/POS printer sent; null when none was read.
     */
    private Integer position;

    /**
     * Stays null until setPosition runs, so callers must check before unboxing.
     */
    public final Integer getPosition() {
        return position;
    }

    public final void setPosition(Integer value) {
        position = value;
    }
}
