/*
 * Checks that PrinterSpec finds a PrinterModel from each kind of identifier a printer reports:
 * display name, hardware pattern, Bluetooth name, firmware string and accessory pattern. It also
 * checks that a model's capability flags and family come from its entry, and that
 * TextUtils.normalizeMac brings MAC spellings to one bare upper-case form.
 */
package app.printer.device

import app.printer.Emulation
import app.printer.PrinterModel
import app.printing2.TextUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PrinterSpecsTest {
    @Test
    fun modelsAreFoundByTheirNamesAndPatterns() {
        assertEquals(PrinterModel.mC_Print3, PrinterSpec.findModelByName("mC-Print3"))
        // The name lookup is exact: the same name with an underscore in place of the hyphen
        // resolves to Unknown rather than to mC_Print3.
        assertEquals(PrinterModel.Unknown, PrinterSpec.findModelByName("mC_Print3"))
        assertEquals(PrinterModel.SP700, PrinterSpec.findModelByName("SP700"))
        // The hardware, Bluetooth and firmware strings carry extra text around the model (a
        // parenthesised suffix, a prefix and serial, a region and version), and each lookup is
        // expected to match through it; TSP654 resolves to the TSP650II entry.
        assertEquals(PrinterModel.mC_Print3, PrinterSpec.findModelByHardwarePattern("MCP31 (STR-001)"))
        assertEquals(PrinterModel.TSP650II, PrinterSpec.findModelByHardwarePattern("TSP654 (STR_T-001)"))
        assertEquals(PrinterModel.mPOP, PrinterSpec.findModelByBluetoothName("STAR mPOP-00123"))
        assertEquals(PrinterModel.TSP100IV, PrinterSpec.findModelByFirmwareName("TSP100IV(JP) Ver1.0"))
        assertEquals(PrinterModel.mC_Label3, PrinterSpec.findModelByAccessoryModelPattern("mC-Label3"))
        assertEquals(Emulation.StarLine, PrinterModel.TSP800II.modelFamily)
        assertEquals("mC_Print2", PrinterModel.mC_Print2.altName)
    }

    @Test
    fun eachModelGetsTheCapabilitiesOfItsEntry() {
        assertTrue(PrinterModel.TSP100IIIW.isAutoCutter)
        // Unknown reports no auto cutter, so a printer that matched nothing is not treated as
        // having one.
        assertFalse(PrinterModel.Unknown.isAutoCutter)
        assertTrue(PrinterModel.mC_Print3.isNetworkCapable)
        // The flags follow the entry, not the model's name: TSP100IIILAN reports no network
        // capability.
        assertFalse(PrinterModel.TSP100IIILAN.isNetworkCapable)
        assertTrue(PrinterModel.TSP100IV.isBluetoothCapable)
        assertFalse(PrinterModel.SM_L200.isBluetoothCapable)
        assertTrue(PrinterModel.mPOP.isCutterEquipped)
        assertTrue(PrinterModel.SP700.isDrawerKickable)
    }

    @Test
    fun macIdentifiersAreNormalised() {
        // Colons and hyphens are dropped and letters upper-cased, so both MAC spellings give
        // 001162AABBCC. The IP address keeps its dots and comes back unchanged, and null gives an
        // empty string.
        assertEquals("001162AABBCC", TextUtils.normalizeMac("00:11:62:aa:bb:cc"))
        assertEquals("001162AABBCC", TextUtils.normalizeMac("00-11-62-AA-BB-CC"))
        assertEquals("192.168.0.5", TextUtils.normalizeMac("192.168.0.5"))
        assertEquals("", TextUtils.normalizeMac(null))
    }
}
