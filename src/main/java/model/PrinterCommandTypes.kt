/*
 * Holds the values a printer command can take as enums, and the parameters of the barcode, image,
 * logo, PDF417 and QR commands as plain classes with no logic; callers must give only the fields
 * without defaults.
 */
package model

import android.graphics.Bitmap

// The values and parameters of the document builder's commands (app.barcode.PrinterBuilder).

enum class Alignment { Left, Center, Right }

enum class BarcodeType { UpcE, UpcA, Jan8, Ean8, Jan13, Ean13, Code39, Itf, Code128, Code93, NW7 }

enum class CharacterSet { Japanese, SimplifiedChinese, TraditionalChinese, Korean, CodePage }

enum class CutType { Full, Partial, FullDirect, PartialDirect }

enum class ErrorCorrection { Ecc0, Ecc1, Ecc2, Ecc3, Ecc4, Ecc5, Ecc6, Ecc7, Ecc8 }

enum class ErrorLevel { L, M, Q, H }

enum class FontType { A, B }

enum class InternationalCharacterType {
    Usa, France, Germany, UK, Denmark, Sweden, Italy, Spain, Japan, Norway, Denmark2, Spain2, LatinAmerica, Korea,
    Ireland, Slovenia, Croatia, China, Vietnam, Arabic, Legal
}

enum class LevelOffset { LevelPlus1, Level0, LevelMinus1 }

enum class QrModel { Model1, Model2 }

enum class TextEncoding { Japanese, SimplifiedChinese, TraditionalChinese, Korean }

enum class Rotation { No1, No2 }

/**
 * A barcode needs its content and symbology; the rest default to bars 2 dots wide, the Level0
 * ratio, height 8.0 and printHri off.
 */
class BarcodeParameter(
    val content: String,
    val symbology: BarcodeType,
    val barDots: Int = 2,
    val barRatioLevel: LevelOffset = LevelOffset.Level0,
    val height: Double = 8.0,
    val printHri: Boolean = false,
)

/** The image is scaled to width dots, then dithered, or cut at threshold (0..255) when dither is off. */
class ImageParameter(val bitmap: Bitmap, val width: Int, val dither: Boolean = true, val threshold: Int = 128)

class LogoParameter(val keyCode: String)

/**
 * Only content is required; column and line default to 0, module to 2, aspect to 3 and level to
 * Ecc1.
 */
class Pdf417Parameter(
    val content: String,
    val column: Int = 0,
    val line: Int = 0,
    val module: Int = 2,
    val aspect: Int = 3,
    val level: ErrorCorrection = ErrorCorrection.Ecc1,
)

/**
 * Defaults to Model2, error level L and a cell size of 8.
 */
class QrCodeParameter(
    val content: String,
    val model: QrModel = QrModel.Model2,
    val level: ErrorLevel = ErrorLevel.L,
    val cellSize: Int = 8,
)
