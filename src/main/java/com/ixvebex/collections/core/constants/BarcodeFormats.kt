/*
 * Holds the string names of thirteen barcode formats as compile-time constants and groups them
 * into lists, where ALL_FORMATS is LINEAR_FORMATS followed by TWO_D_FORMATS in the same order.
 */
package com.ixvebex.collections.core.constants

object BarcodeFormats {
    const val FORMAT_QR_CODE = "QR_CODE"
    const val FORMAT_EAN_13 = "EAN_13"
    const val FORMAT_EAN_8 = "EAN_8"
    const val FORMAT_UPC_A = "UPC_A"
    const val FORMAT_UPC_E = "UPC_E"
    const val FORMAT_CODE_128 = "CODE_128"
    const val FORMAT_CODE_39 = "CODE_39"
    const val FORMAT_CODE_93 = "CODE_93"
    const val FORMAT_PDF417 = "PDF417"
    const val FORMAT_AZTEC = "AZTEC"
    const val FORMAT_DATA_MATRIX = "DATA_MATRIX"
    const val FORMAT_ITF = "ITF"
    const val FORMAT_CODABAR = "CODABAR"

    /**
     * Kept in step with the two group lists by hand, so a new constant must go both here and into
     * exactly one of them.
     */
    val ALL_FORMATS = listOf(
        FORMAT_CODABAR,
        FORMAT_CODE_39,
        FORMAT_CODE_93,
        FORMAT_CODE_128,
        FORMAT_EAN_8,
        FORMAT_EAN_13,
        FORMAT_ITF,
        FORMAT_UPC_A,
        FORMAT_UPC_E,
        FORMAT_AZTEC,
        FORMAT_DATA_MATRIX,
        FORMAT_PDF417,
        FORMAT_QR_CODE
    )

    val LINEAR_FORMATS = listOf(
        FORMAT_CODABAR, FORMAT_CODE_39, FORMAT_CODE_93, FORMAT_CODE_128,
        FORMAT_EAN_8, FORMAT_EAN_13, FORMAT_ITF, FORMAT_UPC_A, FORMAT_UPC_E
    )

    val TWO_D_FORMATS = listOf(
        FORMAT_AZTEC, FORMAT_DATA_MATRIX, FORMAT_PDF417, FORMAT_QR_CODE
    )
}
