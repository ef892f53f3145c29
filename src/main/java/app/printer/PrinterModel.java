/*
 * Printer model identifiers; Unknown is declared first, giving it ordinal 0.
 */
package app.printer;

public enum PrinterModel {
    Unknown,
    TSP650II,
    TSP700II,
    TSP800II,
    TSP100IIU_Plus,
    TSP100IIIW,
    TSP100IIILAN,
    TSP100IIIBI,
    TSP100IIIU,
    TSP100IV,
    mPOP,
    mC_Print2,
    mC_Print3,
    mC_Label3,
    SM_S210i,
    SM_S230i,
    SM_T300,
    SM_T300i,
    SM_T400i,
    SM_L200,
    SM_L300,
    SP700
}
