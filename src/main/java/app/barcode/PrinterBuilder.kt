/*
 * Offers a chainable builder for a printer command. Every call appends one entry to its map
 * through the matching CommandActions function and returns the same builder, so entry order
 * follows call order. The map starts with category "Printer" and an empty contents list, and build
 * hands back that same map rather than a copy, so calls made after build still change what was
 * returned. appendBuilder nests another builder's map as one entry.
 */
package app.barcode

import model.Alignment
import model.BarcodeParameter
import model.CharacterSet
import model.CutType
import model.FontType
import model.ImageParameter
import model.InternationalCharacterType
import model.LogoParameter
import model.Pdf417Parameter
import model.QrCodeParameter
import model.TextEncoding

class PrinterBuilder : CommandBuilder {
  /**
   * Public and mutable; the "contents" value must remain a mutable list because every
   * CommandActions function and appendBuilder cast it to one.
   */
  val commandMap: LinkedHashMap<String, Any> = linkedMapOf<String, Any>(
    "category" to "Printer",
    "contents" to ArrayList<Any>()
  )

  /**
   * Returns the live map, typed as Any, which StarXpandCommand stores in its own contents list.
   */
  override fun build(): Any = commandMap

  fun cut(type: CutType): PrinterBuilder {
    CommandActions.addCut(commandMap, type)
    return this
  }

  fun feedUnit(height: Double): PrinterBuilder {
    CommandActions.addFeedUnit(commandMap, height)
    return this
  }

  fun feedLine(lines: Int): PrinterBuilder {
    CommandActions.addFeedLine(commandMap, lines)
    return this
  }

  fun printBarcode(parameter: BarcodeParameter): PrinterBuilder {
    CommandActions.addBarcode(commandMap, parameter)
    return this
  }

  /**
   * If the image width is not positive, the call adds nothing but still returns this builder.
   */
  fun printImage(parameter: ImageParameter): PrinterBuilder {
    CommandActions.addImage(commandMap, parameter)
    return this
  }

  fun printLogo(parameter: LogoParameter): PrinterBuilder {
    CommandActions.addLogo(commandMap, parameter)
    return this
  }

  fun printPdf417(parameter: Pdf417Parameter): PrinterBuilder {
    CommandActions.addPdf417(commandMap, parameter)
    return this
  }

  fun printQrCode(parameter: QrCodeParameter): PrinterBuilder {
    CommandActions.addQrCode(commandMap, parameter)
    return this
  }

  fun printText(content: String): PrinterBuilder {
    CommandActions.addText(commandMap, content)
    return this
  }

  /**
   * toMap copies only the outer map, so the nested entry shares the other builder's contents list
   * and entries added to that builder later also appear inside this one. The nested map keeps its
   * category key, giving an entry with category and contents where other entries have method and
   * parameter.
   */
  fun appendBuilder(builder: PrinterBuilder): PrinterBuilder {
    @Suppress("UNCHECKED_CAST")
    val contents = commandMap["contents"] as MutableList<Map<String, Any>>
    contents.add(builder.commandMap.toMap())
    return this
  }

  fun alignment(position: Alignment): PrinterBuilder {
    CommandActions.addAlignment(commandMap, position)
    return this
  }

  fun bold(enable: Boolean): PrinterBuilder {
    CommandActions.addBold(commandMap, enable)
    return this
  }

  fun characterSpace(width: Double): PrinterBuilder {
    CommandActions.addCharacterSpace(commandMap, width)
    return this
  }

  fun cjkCharacterPriority(types: List<TextEncoding>): PrinterBuilder {
    CommandActions.addCjkCharacterPriority(commandMap, types)
    return this
  }

  fun font(type: FontType): PrinterBuilder {
    CommandActions.addFont(commandMap, type)
    return this
  }

  fun horizontalPositionBy(position: Double): PrinterBuilder {
    CommandActions.addHorizontalPositionBy(commandMap, position)
    return this
  }

  fun horizontalPositionTo(position: Double): PrinterBuilder {
    CommandActions.addHorizontalPositionTo(commandMap, position)
    return this
  }

  fun horizontalTabPositions(positions: List<Double>): PrinterBuilder {
    CommandActions.addHorizontalTabPositions(commandMap, positions)
    return this
  }

  fun internationalCharacter(type: InternationalCharacterType): PrinterBuilder {
    CommandActions.addInternationalCharacter(commandMap, type)
    return this
  }

  fun invert(enable: Boolean): PrinterBuilder {
    CommandActions.addInvert(commandMap, enable)
    return this
  }

  fun lineSpace(height: Double): PrinterBuilder {
    CommandActions.addLineSpace(commandMap, height)
    return this
  }

  fun magnification(parameter: MagnificationParameter): PrinterBuilder {
    CommandActions.addMagnification(commandMap, parameter)
    return this
  }

  fun secondPriorityCharacterEncoding(type: CharacterSet): PrinterBuilder {
    CommandActions.addSecondPriorityCharacterEncoding(commandMap, type)
    return this
  }

  fun underline(enable: Boolean): PrinterBuilder {
    CommandActions.addUnderLine(commandMap, enable)
    return this
  }
}
