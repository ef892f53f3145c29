/*
 * Lists three connection kinds: local network, Bluetooth and USB.
 */
package com.starmicronics.stario10

enum class InterfaceType { Lan, Bluetooth, Usb }
