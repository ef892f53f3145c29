/*
 * Printer command emulations, with Unknown declared last after the named ones.
 */
package app.printer;

public enum Emulation {
    StarLine,
    StarDot,
    StarGraphic,
    StarPRNT,
    EscPos,
    EscPosMobile,
    Unknown
}
