package com.starmicronics.stario10

import app.printer.Emulation
import app.printer.PrinterModel
import devices.AccessoryPrinter
import devices.BluetoothPrinter
import devices.ReceiptPrinter
import devices.attachUsbDevices
import devices.usbDevice
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** S2 over Bluetooth and USB (host devices and accessories), and over both at once, through Robolectric's shadows. */
@RunWith(RobolectricTestRunner::class)
class StarDeviceDiscoveryManagerFactoryTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * A set, because the order of results across interfaces or devices is not part of the rule.
     */
    private fun identifiers(vararg types: InterfaceType) = discover(context, types.toList()).map { it.connectionSettings.identifier }.toSet()

    /** Bonded devices count as printers only under Star's address prefixes, whatever their name. */
    @Test
    fun bluetoothDiscoveryReportsBondedStarPrintersThenStops() {
        // The second bonded device has a Star-like name but an address outside the prefixes, so it
        // must not be reported.
        BluetoothPrinter(ReceiptPrinter(Emulation.StarPRNT), others = mapOf("11:22:33:44:55:66" to "mC-Print3-445566")).use {
            val found = discover(context, listOf(InterfaceType.Bluetooth))
            assertEquals(listOf("0011620A0B0C"), found.map { it.connectionSettings.identifier })
            assertEquals(PrinterModel.mC_Print3, found[0].information?.model)
        }
    }

    /** Host devices of Star's vendor id by serial number, accessories by the serial number in theirs. */
    @Test
    fun usbDiscoveryReportsDevicesAndAccessoriesThenStops() {
        // The second device carries a Star-looking serial but vendor id 1234, so it is left out;
        // its own device name keeps it apart from the first.
        attachUsbDevices(usbDevice("2580012345"), usbDevice("2580099999", vendorId = 1234, name = "/dev/bus/usb/001/003"))
        AccessoryPrinter(ReceiptPrinter(Emulation.StarPRNT), serial = "UsSrN=2580067890").use {
            // The accessory's identifier is the part of its serial after "UsSrN=".
            assertEquals(setOf("2580012345", "2580067890"), identifiers(InterfaceType.Usb))
        }
    }

    /** A device serial shorter than 8 characters, or an accessory serial without "UsSrN=", is no identifier. */
    @Test
    fun usbPrintersWithoutSerialNumberAreIdentifiedByDeviceNameAndModel() {
        // A 7-character serial is one short of the minimum, so the device falls back to its device
        // name.
        attachUsbDevices(usbDevice("1234567"))
        AccessoryPrinter(ReceiptPrinter(Emulation.StarPRNT), serial = "2580067890").use {
            // The accessory without "UsSrN=" is identified by its model name, as the expected set
            // shows.
            assertEquals(setOf("/dev/bus/usb/001/002", "Star TSP143IV"), identifiers(InterfaceType.Usb))
        }
    }

    @Test
    fun discoveryOverSeveralTypesReportsAllThenStops() {
        attachUsbDevices(usbDevice("2580012345"))
        BluetoothPrinter(ReceiptPrinter(Emulation.StarPRNT)).use {
            // One discovery run covers both interfaces and reports printers from each.
            assertEquals(setOf("0011620A0B0C", "2580012345"), identifiers(InterfaceType.Bluetooth, InterfaceType.Usb))
        }
    }
}
