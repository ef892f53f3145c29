/*
 * Lists three kinds of device address: Bluetooth, MAC and USB serial number.
 */
package parser

enum class AddressType { BluetoothAddress, MacAddress, UsbSerialNumber }
