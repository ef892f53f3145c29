/*
 * Turns the printer model's enum values into the fixed strings used as command values, and escapes
 * free text for use inside a double-quoted string. Each lookup builds a small map from enum
 * constant to string, reads the given value and casts the result to String, so a constant left out
 * of a map makes the cast throw instead of giving null. The functions share no state and need no
 * call order; they are called on the class through its companion.
 */
package app.barcode

import model.Rotation
import model.Alignment
import model.BarcodeType
import model.CharacterSet
import model.CutType
import model.ErrorCorrection
import model.ErrorLevel
import model.FontType
import model.InternationalCharacterType
import model.LevelOffset
import model.QrModel
import model.TextEncoding

import app.printing2.TextUtils

internal abstract class CommandValueMapper {
    companion object {
        /**
         * Unlike the other mappers here, these strings differ from the constant names:
         * Rotation.No1 gives "No.1", with a dot.
         */
        fun rotationName(value: Rotation): String {
            return mapOf(
                Rotation.No1 to "No.1",
                Rotation.No2 to "No.2",
            )[value] as String
        }

        /**
         * A fresh map is built on every call, and the name equals the constant's name, e.g.
         * Alignment.Center gives "Center".
         */
        fun alignmentName(value: Alignment): String {
            return mapOf(
                Alignment.Left to "Left",
                Alignment.Center to "Center",
                Alignment.Right to "Right",
            )[value] as String
        }

        fun levelOffsetName(value: LevelOffset): String {
            return mapOf(
                LevelOffset.LevelPlus1 to "LevelPlus1",
                LevelOffset.Level0 to "Level0",
                LevelOffset.LevelMinus1 to "LevelMinus1",
            )[value] as String
        }

        /**
         * Each of the eleven listed constants maps to its own name, so Jan8 and Ean8, and Jan13
         * and Ean13, stay distinct strings.
         */
        fun barcodeTypeName(value: BarcodeType): String {
            return mapOf(
                BarcodeType.UpcE to "UpcE",
                BarcodeType.UpcA to "UpcA",
                BarcodeType.Jan8 to "Jan8",
                BarcodeType.Ean8 to "Ean8",
                BarcodeType.Jan13 to "Jan13",
                BarcodeType.Ean13 to "Ean13",
                BarcodeType.Code39 to "Code39",
                BarcodeType.Itf to "Itf",
                BarcodeType.Code128 to "Code128",
                BarcodeType.Code93 to "Code93",
                BarcodeType.NW7 to "NW7",
            )[value] as String
        }

        /**
         * Backslashes are doubled first so that the backslashes added by the later steps are not
         * doubled again. Then line breaks go to TextUtils.replaceLineBreaks with the two-character
         * \n as replacement, and double quotes and tabs get a leading backslash. Example: a"b
         * becomes a\"b, and a tab becomes backslash and t. If the backslash step ran last, a"b
         * would end up as a\\\"b.
         */
        fun escapeString(value: String): String {
            return TextUtils.replaceLineBreaks(value.replace("\\", "\\\\"), "\\n")
                .replace("\"", "\\\"")
                .replace("\t", "\\t")
        }

        /**
         * Maps element by element, keeping order and length; an empty list gives an empty list,
         * and the lookup map is rebuilt for every element.
         */
        fun textEncodingNames(values: List<TextEncoding>): List<String> =
            values.map {
                mapOf(
                    TextEncoding.Japanese to "Japanese",
                    TextEncoding.SimplifiedChinese to "SimplifiedChinese",
                    TextEncoding.TraditionalChinese to "TraditionalChinese",
                    TextEncoding.Korean to "Korean",
                )[it] as String
            }

        /**
         * CodePage is mapped here but has no entry in the TextEncoding map above, so the two
         * mappers do not cover the same values.
         */
        fun characterSetName(value: CharacterSet): String {
            return mapOf(
                CharacterSet.Japanese to "Japanese",
                CharacterSet.SimplifiedChinese to "SimplifiedChinese",
                CharacterSet.TraditionalChinese to "TraditionalChinese",
                CharacterSet.Korean to "Korean",
                CharacterSet.CodePage to "CodePage",
            )[value] as String
        }

        /**
         * The result is the cut type's name, e.g. CutType.FullDirect gives "FullDirect".
         */
        fun cutTypeName(value: CutType): String {
            return mapOf(
                CutType.Full to "Full",
                CutType.Partial to "Partial",
                CutType.FullDirect to "FullDirect",
                CutType.PartialDirect to "PartialDirect",
            )[value] as String
        }

        fun fontTypeName(value: FontType): String {
            return mapOf(
                FontType.A to "A",
                FontType.B to "B",
            )[value] as String
        }

        /**
         * All twenty-one listed constants map to their own names, the second variants Denmark2 and
         * Spain2 included.
         */
        fun internationalCharacterTypeName(value: InternationalCharacterType): String {
            return mapOf(
                InternationalCharacterType.Usa to "Usa",
                InternationalCharacterType.France to "France",
                InternationalCharacterType.Germany to "Germany",
                InternationalCharacterType.UK to "UK",
                InternationalCharacterType.Denmark to "Denmark",
                InternationalCharacterType.Sweden to "Sweden",
                InternationalCharacterType.Italy to "Italy",
                InternationalCharacterType.Spain to "Spain",
                InternationalCharacterType.Japan to "Japan",
                InternationalCharacterType.Norway to "Norway",
                InternationalCharacterType.Denmark2 to "Denmark2",
                InternationalCharacterType.Spain2 to "Spain2",
                InternationalCharacterType.LatinAmerica to "LatinAmerica",
                InternationalCharacterType.Korea to "Korea",
                InternationalCharacterType.Ireland to "Ireland",
                InternationalCharacterType.Slovenia to "Slovenia",
                InternationalCharacterType.Croatia to "Croatia",
                InternationalCharacterType.China to "China",
                InternationalCharacterType.Vietnam to "Vietnam",
                InternationalCharacterType.Arabic to "Arabic",
                InternationalCharacterType.Legal to "Legal",
            )[value] as String
        }

        /**
         * Ecc0 through Ecc8 map to their names, e.g. ErrorCorrection.Ecc3 gives "Ecc3".
         */
        fun errorCorrectionName(value: ErrorCorrection): String {
            return mapOf(
                ErrorCorrection.Ecc0 to "Ecc0",
                ErrorCorrection.Ecc1 to "Ecc1",
                ErrorCorrection.Ecc2 to "Ecc2",
                ErrorCorrection.Ecc3 to "Ecc3",
                ErrorCorrection.Ecc4 to "Ecc4",
                ErrorCorrection.Ecc5 to "Ecc5",
                ErrorCorrection.Ecc6 to "Ecc6",
                ErrorCorrection.Ecc7 to "Ecc7",
                ErrorCorrection.Ecc8 to "Ecc8",
            )[value] as String
        }

        /**
         * The four levels map to one-letter strings, e.g. ErrorLevel.Q gives "Q".
         */
        fun errorLevelName(value: ErrorLevel): String {
            return mapOf(
                ErrorLevel.L to "L",
                ErrorLevel.M to "M",
                ErrorLevel.Q to "Q",
                ErrorLevel.H to "H",
            )[value] as String
        }

        /**
         * Only Model1 and Model2 are mapped; any other QrModel constant makes the cast throw.
         */
        fun qrModelName(value: QrModel): String {
            return mapOf(
                QrModel.Model1 to "Model1",
                QrModel.Model2 to "Model2",
            )[value] as String
        }
    }
}
