package app.barcode

/**
 * A part of a StarXpandCommand document; build() gives the map that is written into its contents.
 */
interface CommandBuilder {
    /**
     * Typed as Any; each builder returns its own part's map for the document's contents.
     */
    fun build(): Any
}
