/*
 * Extends the printer spec table with extra model entries and answers model lookups and per-model
 * traits from the combined table. buildSpecMap starts from PrinterSpecs.specs and adds its own
 * entries with Map plus, so an added entry replaces a base entry with the same model key. Every
 * finder and property below rebuilds this map on each call, then hands it to PrinterSpecs or reads
 * one entry of it. The added entries set only what differs from PrinterSpec's defaults; the
 * fourth, for example, has no hardware pattern and keeps cutterMount false.
 */
package app.printer.device

import app.printer.Emulation
import app.printer.PrinterModel

/**
 * 建立完整的規格表：PrinterSpecs 的機型再加上以下 5 個機型
 */
internal fun PrinterSpec.Companion.buildSpecMap(): Map<PrinterModel, PrinterSpec> =
    PrinterSpecs.specs + mapOf(
        // TSP650II
        PrinterModel.TSP650II to PrinterSpec(
            Emulation.StarLine, "TSP650II", "TSP650II",
            modelIdPattern = "^TSP650II.*", hardwarePattern = "^TSP65[0-9] \\(STR_T-001\\)$",
            cutMagnificationSwap = 1,
            cutterMount = true,
        ),
        // TSP700II
        PrinterModel.TSP700II to PrinterSpec(
            Emulation.StarLine, "TSP700II", "TSP700II",
            modelIdPattern = "^TSP700II.*", hardwarePattern = "^TSP7[0-9]{2}II \\(STR_T-001\\)$",
            cutMagnificationSwap = 1,
            cutterMount = true,
        ),
        // TSP800II
        PrinterModel.TSP800II to PrinterSpec(
            Emulation.StarLine, "TSP800II", "TSP800II",
            modelIdPattern = "^TSP800II.*", hardwarePattern = "^TSP8[0-9]{2}II \\(STR_T-001\\)$",
            cutMagnificationSwap = 1,
            cutterMount = true,
        ),
        // SM-S230i
        PrinterModel.SM_S230i to PrinterSpec(
            Emulation.StarPRNT, "SM-S230i", "SM_S230i", modelIdPattern = "^SM-S23[0-9]I.*",
            cutMagnificationSwap = 67,
        ),
        // SP700
        PrinterModel.SP700 to PrinterSpec(
            Emulation.StarDot, "SP700", "SP700",
            modelIdPattern = "^S7.*", hardwarePattern = "^SP7[0-9]{2} \\(STR-001\\)$",
            cutMagnificationSwap = 1,
            cutterMount = true,
        ),
    )

/**
 * Each finder passes the combined map, so the lookup is run against the added entries as well as
 * the base ones.
 */
internal fun PrinterSpec.Companion.findModelByAccessoryModelPattern(model: String?): PrinterModel =
    PrinterSpecs.findByAccessoryModelPattern(model, buildSpecMap())

internal fun PrinterSpec.Companion.findModelByBluetoothName(bluetoothDeviceName: String): PrinterModel =
    PrinterSpecs.findByBluetoothName(bluetoothDeviceName, buildSpecMap())

internal fun PrinterSpec.Companion.findModelByHardwarePattern(model: String?): PrinterModel =
    PrinterSpecs.findByHardwarePattern(model, buildSpecMap())

internal fun PrinterSpec.Companion.findModelByFirmwareName(firmwareName: String): PrinterModel =
    PrinterSpecs.findByFirmwareName(firmwareName, buildSpecMap())

internal fun PrinterSpec.Companion.findModelByName(name: String): PrinterModel =
    PrinterSpecs.findByName(name, buildSpecMap())

internal fun PrinterSpec.Companion.findModelByModelPattern(model: String?): PrinterModel =
    PrinterSpecs.findByModelPattern(model, buildSpecMap())

/**
 * The emulation of the model's entry; a model with no entry in the combined map gives
 * Emulation.Unknown.
 */
internal val PrinterModel.modelFamily: Emulation get() = PrinterSpec.buildSpecMap()[this]?.emulation ?: Emulation.Unknown

/**
 * Null for a model with no entry.
 */
internal val PrinterModel.firmwareName: String? get() = PrinterSpec.buildSpecMap()[this]?.modelName

internal val PrinterModel.altName: String? get() = PrinterSpec.buildSpecMap()[this]?.altName

/**
 * Each flag from here on reads one field of the model's entry and is false when the model has no
 * entry.
 */
internal val PrinterModel.isBluetoothCapable: Boolean get() = PrinterSpec.buildSpecMap()[this]?.btDrawerSupport ?: false

internal val PrinterModel.isNetworkCapable: Boolean get() = PrinterSpec.buildSpecMap()[this]?.usbAsyncNotification ?: false

internal val PrinterModel.isCutterEquipped: Boolean get() = PrinterSpec.buildSpecMap()[this]?.emulationChangeable ?: false

internal val PrinterModel.isDrawerKickable: Boolean get() = PrinterSpec.buildSpecMap()[this]?.cutterMount ?: false

/**
 * The fallback differs from the default here: no added entry sets autoCutter, so each keeps true,
 * but a model with no entry reads false.
 */
internal val PrinterModel.isAutoCutter: Boolean get() = PrinterSpec.buildSpecMap()[this]?.autoCutter ?: false

internal val PrinterModel.isBeepSupported: Boolean get() = PrinterSpec.buildSpecMap()[this]?.ethernetCapable ?: false

internal val PrinterModel.hasLogo: Boolean get() = PrinterSpec.buildSpecMap()[this]?.mspiKeyboard ?: false
