// Stand-in for Flutter's standard method codec (io.flutter.plugin.common.StandardMethodCodec): the stand-in
// engine hands arguments over as Java values, so the codec has nothing to encode.
package io.flutter.plugin.common;

/**
 * Encodes nothing, unlike Flutter's codec.
 */
public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();

    private StandardMethodCodec() {
    }
}
