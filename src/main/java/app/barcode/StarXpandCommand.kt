/*
 * Gathers each builder's build result into a titled JSON document in addCommand order.
 * PrinterBuilder results are live maps, so changes made to them later still serialize.
 */
package app.barcode

import json.JsonWriter

class StarXpandCommand {
  companion object
  private val document = linkedMapOf<String, Any>(
    "title" to "StarXpandCommand",
    "version" to "1.0.0",
    "contents" to ArrayList<Any>(),
  )

  fun addCommand(builder: CommandBuilder): StarXpandCommand {
    @Suppress("UNCHECKED_CAST")
    val contents = document["contents"] as MutableList<Any>
    contents.add(builder.build())
    return this
  }

  fun serialize(): String {
    return JsonWriter().mapToJson(document)
  }
}
