/*
 * Keeps a fixed table from each PrinterModel to its PrinterSpec, and six lookups that turn a name
 * string (USB accessory or device name, Bluetooth name, hardware name, firmware name, model name)
 * into a model. Every lookup walks the map passed in, in its iteration order, and returns the
 * first model whose field matches, or PrinterModel.Unknown when none does. Because mapOf keeps
 * insertion order, the order of entries in specs decides which model wins when two patterns match
 * one string. Regex.matches needs the whole input to match, so a pattern without a trailing ".*"
 * accepts no extra characters.
 */
package app.printer.device

import app.printer.Emulation
import app.printer.PrinterModel

/**
 * 印表機機型規格表，以及依各種名稱或正規表示式查詢機型的函式
 */
internal abstract class PrinterSpecs {
    /**
     * The lookups take the map as a parameter rather than reading specs directly, so they can
     * search specs or any other table of the same shape.
     */
    companion object {
        /** 機型規格表 */
        internal val specs: Map<PrinterModel, PrinterSpec> = mapOf(
            // TSP100IIU+
            PrinterModel.TSP100IIU_Plus to PrinterSpec(
                Emulation.StarGraphic, "TSP100IIU+", "TSP100IIU+",
                modelIdPattern = "^TSP100IIU\\+.*",
                cutMagnificationSwap = 3,
                modelPattern = "^Star TSP1[0-9]{2}IIU\\+",
            ),
            // TSP100IIIW
            PrinterModel.TSP100IIIW to PrinterSpec(
                Emulation.StarGraphic, "TSP100IIIW", "TSP100IIIW",
                modelIdPattern = "^TSP100IIIW.*", hardwarePattern = "^TSP1[0-9]{2}IIIW \\(STR_T-001\\)$",
            ),
            // TSP100IIILAN
            PrinterModel.TSP100IIILAN to PrinterSpec(
                Emulation.StarGraphic, "TSP100IIILAN", "TSP100IIILAN",
                modelIdPattern = "^TSP100IIILAN.*", hardwarePattern = "^TSP1[0-9]{2}IIILAN \\(STR_T-001\\)$",
            ),
            // TSP100IIIBI
            PrinterModel.TSP100IIIBI to PrinterSpec(
                Emulation.StarGraphic, "TSP100IIIBI", "TSP100IIIBI",
                modelIdPattern = "^TSP100IIIB.*", bluetoothDeviceNamePattern = "^TSP100\\-.*",
            ),
            // TSP100IIIU
            PrinterModel.TSP100IIIU to PrinterSpec(
                Emulation.StarGraphic, "TSP100IIIU", "TSP100IIIU",
                modelIdPattern = "^TSP100IIIU.*",
                cutMagnificationSwap = 3, modelPattern = "^Star TSP1[0-9]{2}IIIU",
                emulationChangeable = true,
            ),
            // TSP100IV
            PrinterModel.TSP100IV to PrinterSpec(
                Emulation.StarPRNT, "TSP100IV", "TSP100IV",
                modelIdPattern = "^TSP100IV.*", hardwarePattern = "^TSP1[0-9]{2}IV \\(STR-001\\)$",
                cutMagnificationSwap = 3, modelPattern = "^Star TSP1[0-9]{2}IV.*", accessoryModelPattern = "^Star TSP1[0-9]{2}IV.*",
                btDrawerSupport = true, usbAsyncNotification = true,
                emulationChangeable = true,
            ),
            // mPOP
            PrinterModel.mPOP to PrinterSpec(
                Emulation.StarPRNT, "POP10", "mPOP",
                modelIdPattern = "^POP10.*", bluetoothDeviceNamePattern = "^STAR mPOP\\-.*",
                cutMagnificationSwap = 23, modelPattern = "^mPOP",
                usbAsyncNotification = true,
                emulationChangeable = true,
            ),
            // mC_Print2
            PrinterModel.mC_Print2 to PrinterSpec(
                Emulation.StarPRNT, "mC-Print2", "mC_Print2",
                modelIdPattern = "^mC-Print2.*", hardwarePattern = "^MCP2[0-9] \\(STR-001\\)$",
                bluetoothDeviceNamePattern = "^mC-Print2\\-.*", cutMagnificationSwap = 73,
                modelPattern = "^mC-Print2.*",
                btDrawerSupport = true, usbAsyncNotification = true,
                emulationChangeable = true,
            ),
            // mC_Print3
            PrinterModel.mC_Print3 to PrinterSpec(
                Emulation.StarPRNT, "mC-Print3", "mC_Print3",
                modelIdPattern = "^mC-Print3.*", hardwarePattern = "^MCP3[0-9] \\(STR-001\\)$",
                bluetoothDeviceNamePattern = "^mC-Print3\\-.*", cutMagnificationSwap = 71,
                modelPattern = "^mC-Print3.*",
                btDrawerSupport = true, usbAsyncNotification = true,
                emulationChangeable = true,
            ),
            // mC_Label3
            PrinterModel.mC_Label3 to PrinterSpec(
                Emulation.StarPRNT, "mC-Label3", "mC_Label3",
                modelIdPattern = "^mC-Label3.*", hardwarePattern = "^MCL3[0-9] \\(STR-001\\)$",
                bluetoothDeviceNamePattern = "^mC-Label3\\-.*", cutMagnificationSwap = 25,
                modelPattern = "^mC-Label3.*", accessoryModelPattern = "^mC-Label3.*",
                autoCutter = true, btDrawerSupport = true, usbAsyncNotification = true,
                emulationChangeable = true,
                ethernetCapable = true, mspiKeyboard = true,
            ),
            // SM-S210i
            PrinterModel.SM_S210i to PrinterSpec(
                Emulation.StarPRNT, "SM-S210i", "SM_S210i", modelIdPattern = "^SM-S21[0-9]I.*",
            ),
            // SM-T300
            PrinterModel.SM_T300 to PrinterSpec(
                Emulation.StarPRNT, "SM-T300", "SM_T300", modelIdPattern = "^SM-T30[0-9]Ver.*",
            ),
            // SM-T300i
            PrinterModel.SM_T300i to PrinterSpec(
                Emulation.StarPRNT, "SM-T300i", "SM_T300i", modelIdPattern = "^SM-T30[0-9]I.*",
            ),
            // SM-T400i
            PrinterModel.SM_T400i to PrinterSpec(
                Emulation.StarPRNT, "SM-T400i", "SM_T400i", modelIdPattern = "^SM-T40[0-9]I.*",
            ),
            // SM-L200
            PrinterModel.SM_L200 to PrinterSpec(
                Emulation.StarPRNT, "SM-L200", "SM_L200", modelIdPattern = "^SM-L20[0-9].*",
                bluetoothDeviceNamePattern = "^STAR L20[0-9]\\-.*",
            ),
            // SM-L300
            PrinterModel.SM_L300 to PrinterSpec(
                Emulation.StarPRNT, "SM-L300", "SM_L300", modelIdPattern = "^SM-L30[0-9].*",
                bluetoothDeviceNamePattern = "^STAR L30[0-9]\\-.*",
            ),
        )

        /**
         * 依 USB 配件型號正規表示式查型號
         */
        internal fun findByAccessoryModelPattern(model: String?, specMap: Map<PrinterModel, PrinterSpec>): PrinterModel {
            // A null model cannot match, so it maps straight to Unknown without reaching Regex.
            if (model == null) return PrinterModel.Unknown
            for ((printerModel, spec) in specMap) {
                // Entries without an accessory pattern are skipped; in specs only TSP100IV and
                // mC_Label3 set one, so no other model can come out of this lookup.
                val pattern = spec.accessoryModelPattern ?: continue
                // Example: "Star TSP143IV" matches "^Star TSP1[0-9]{2}IV.*" and returns TSP100IV.
                if (Regex(pattern).matches(model)) return printerModel
            }
            return PrinterModel.Unknown
        }

        /**
         * 依藍牙裝置名稱正規表示式查型號
         */
        internal fun findByBluetoothName(bluetoothDeviceName: String, specMap: Map<PrinterModel, PrinterSpec>): PrinterModel {
            // Same first-match scan as the other lookups, written with a result variable and
            // break; the name is non-null, so there is no null guard.
            var result = PrinterModel.Unknown
            for ((printerModel, spec) in specMap) {
                // Only entries with a Bluetooth name pattern take part: in specs these are
                // TSP100IIIBI, mPOP, mC_Print2, mC_Print3, mC_Label3, SM_L200 and SM_L300.
                val pattern = spec.bluetoothDeviceNamePattern ?: continue
                // Example: "TSP100-1A2B" matches "^TSP100\-.*" and gives TSP100IIIBI, while "STAR
                // L201-1A2B" gives SM_L200.
                if (Regex(pattern).matches(bluetoothDeviceName)) {
                    result = printerModel
                    break
                }
            }
            return result
        }

        /**
         * 依硬體名稱正規表示式查型號
         */
        internal fun findByHardwarePattern(model: String?, specMap: Map<PrinterModel, PrinterSpec>): PrinterModel {
            if (model == null) return PrinterModel.Unknown
            for ((printerModel, spec) in specMap) {
                // Hardware patterns end in "$" after a fixed suffix, so the whole name, including
                // the parenthesised part, must match.
                val pattern = spec.hardwarePattern ?: continue
                // Example: "TSP143IIILAN (STR_T-001)" fails the TSP100IIIW pattern, then matches
                // TSP100IIILAN's and returns TSP100IIILAN.
                if (Regex(pattern).matches(model)) return printerModel
            }
            return PrinterModel.Unknown
        }

        /**
         * 以型號 ID 正規表示式比對韌體名稱查型號
         */
        internal fun findByFirmwareName(firmwareName: String, specMap: Map<PrinterModel, PrinterSpec>): PrinterModel {
            var result = PrinterModel.Unknown
            for ((printerModel, spec) in specMap) {
                // modelIdPattern is read without a null check, so every spec takes part; each
                // entry in specs sets one.
                val pattern = spec.modelIdPattern
                // Example: "SM-T301Ver1" matches "^SM-T30[0-9]Ver.*" and yields SM_T300, whereas
                // "SM-T301I" fails that pattern and matches SM_T300i's "^SM-T30[0-9]I.*".
                if (Regex(pattern).matches(firmwareName)) {
                    result = printerModel
                    break
                }
            }
            return result
        }

        /**
         * 依型號名稱字串完全比對查型號
         */
        internal fun findByName(name: String, specMap: Map<PrinterModel, PrinterSpec>): PrinterModel {
            var result = PrinterModel.Unknown
            for ((printerModel, spec) in specMap) {
                // Plain == comparison, so the name must equal modelName exactly, including case
                // and punctuation.
                if (spec.modelName == name) {
                    result = printerModel
                    break
                }
            }
            return result
        }

        /**
         * 依型號正規表示式查型號
         * 用於 USB 裝置端（透過 UsbDevice.getProductName()）
         */
        internal fun findByModelPattern(model: String?, specMap: Map<PrinterModel, PrinterSpec>): PrinterModel {
            // A null product name maps to Unknown without reaching Regex.
            if (model == null) return PrinterModel.Unknown
            for ((printerModel, spec) in specMap) {
                val pattern = spec.modelPattern ?: continue
                // Example: "Star TSP143IIU+" matches TSP100IIU_Plus's "^Star TSP1[0-9]{2}IIU\+",
                // but "Star TSP143IIU+ X" does not, since that pattern has no trailing ".*";
                // likewise "^mPOP" accepts only the exact string "mPOP".
                if (Regex(pattern).matches(model)) return printerModel
            }
            return PrinterModel.Unknown
        }
    }
}
