/*
 * Two modes, ByHand and ByCommand, used by ParsedDetails for input and output.
 */
package app.printer;

public enum ChannelMode {
    ByHand,
    ByCommand
}
