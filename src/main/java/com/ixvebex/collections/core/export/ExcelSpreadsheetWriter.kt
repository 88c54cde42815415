package com.ixvebex.collections.core.export

import com.ixvebex.collections.core.data.model.ItemWithFieldValues
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate
import com.ixvebex.collections.ui.export.ExportFieldMapping

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Date

import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.xssf.usermodel.XSSFCell
import org.apache.poi.xssf.usermodel.XSSFCellStyle
import org.apache.poi.xssf.usermodel.XSSFSheet
import org.apache.poi.xssf.usermodel.XSSFWorkbook

class ExcelSpreadsheetWriter {

    /**
     * Cap in characters. Sheet widths are in 1/256ths of a character, hence the * 256 where it is
     * used.
     */
    private val maxColumnWidth = 50

    /**
     * Crée un classeur Excel vide prêt à recevoir des données
     */
    fun createWorkbook(): XSSFWorkbook {
        return XSSFWorkbook()
    }

    /**
     * Écrit les en-têtes de colonnes dans la ligne 0
     */
    fun writeHeaders(
        sheet: XSSFSheet,
        fields: List<ExportFieldMapping>,
        workbook: XSSFWorkbook
    ) {
        // Row 0 is reserved for headers, so data rows passed to writeItemRow start at 1.
        val headerRow = sheet.createRow(0)
        // A single style is shared by every header cell. Styles are workbook-level objects with a
        // limited count, so one per cell would waste them.
        val headerStyle = createHeaderStyle(workbook)

        // Column index follows the order of fields. writeItemRow must get the same list so that
        // values line up under their headers.
        fields.forEachIndexed { index, field ->
            val cell = headerRow.createCell(index)
            cell.setCellValue(field.label)
            cell.cellStyle = headerStyle
        }
    }

    /**
     * Écrit une ligne de données d'item dans le classeur
     * @param sheet Feuille Excel
     * @param rowIndex Numéro de ligne (commence à 1 car à 0 = header)
     * @param item Item à exporter
     * @param fields Mappings des champs à exporter
     * @param folderPath Chemin du dossier (dossier/sous-dossier)
     * @param workbook Classeur pour les styles
     */
    fun writeItemRow(
        sheet: XSSFSheet,
        rowIndex: Int,
        item: ItemWithFieldValues,
        fields: List<ExportFieldMapping>,
        folderPath: String?,
        workbook: XSSFWorkbook
    ) {
        val dataRow = sheet.createRow(rowIndex)

        fields.forEachIndexed { columnIndex, field ->
            val cell = dataRow.createCell(columnIndex)
            writeCellValue(cell, field, item, folderPath, workbook)
        }
    }

    /**
     * Écrit la valeur d'une cellule en fonction du type de champ
     */
    private fun writeCellValue(
        cell: XSSFCell,
        field: ExportFieldMapping,
        item: ItemWithFieldValues,
        folderPath: String?,
        workbook: XSSFWorkbook
    ) {
        // Cas spécial : champ folder (chemin du dossier)
        if (field.isFolderField) {
            // A null folder path still writes an empty string cell.
            cell.setCellValue(folderPath ?: "")
            return
        }

        // Cas standard : champs de type normal
        val fieldValue = item.fieldValues.find { it.fieldId == field.fieldId }

        // An item with no value for this field gets an empty cell, so every column has a cell.
        if (fieldValue == null) {
            cell.setCellValue("")
            return
        }

        when (field.fieldType) {
            is FieldTypeDate -> {
                try {
                    // A numeric valueDate is read as epoch milliseconds, and its UTC day is taken at
                    // local midnight like the ISO text below; for example "0" gives 1970-01-01.
                    val timestamp = fieldValue.valueDate?.toLongOrNull()
                    if (timestamp != null) {
                        val date = Date(
                            Instant.ofEpochMilli(timestamp).atZone(ZoneOffset.UTC).toLocalDate()
                                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                        )
                        cell.setCellValue(date)
                        cell.cellStyle = getDateCellStyle(workbook)
                    } else {
                        // Essayer de parser ISO_DATE
                        fieldValue.valueDate?.let { dateStr ->
                            if (dateStr.isNotBlank()) {
                                // Fallback for ISO_DATE text, with or without an offset. A parse
                                // failure is caught below and leaves the cell empty.
                                val localDate =
                                    LocalDate.parse(dateStr, DateTimeFormatter.ISO_DATE)
                                // Taken at local midnight for the parsed day, matching how the cell reads the Date.
                                val epochMillis =
                                    localDate.atStartOfDay(ZoneId.systemDefault()).toInstant()
                                        .toEpochMilli()
                                val javaDate = Date(epochMillis)
                                cell.setCellValue(javaDate)
                                cell.cellStyle = getDateCellStyle(workbook)
                            } else {
                                cell.setCellValue("")
                            }
                        } ?: cell.setCellValue("")
                    }
                } catch (e: Exception) {
                    // Any parse or conversion failure leaves an empty cell instead of aborting the
                    // whole export.
                    e.printStackTrace()
                    cell.setCellValue("")
                }
            }

            else -> {
                // Utiliser getDisplayValue() pour tous les autres types
                val displayValue = field.fieldType?.getDisplayValue(fieldValue) ?: ""
                // A null fieldType gives an empty string.
                cell.setCellValue(displayValue)
            }
        }
    }

    /**
     * Crée un style de cellule pour les dates
     */
    private fun getDateCellStyle(workbook: XSSFWorkbook): XSSFCellStyle {
        // Each call adds a new style to the workbook. In Excel format syntax, mm following yyyy
        // means month.
        val style = workbook.createCellStyle()
        val dataFormat = workbook.createDataFormat()
        style.dataFormat = dataFormat.getFormat("yyyy-mm-dd")
        return style
    }

    /**
     * Crée un style pour les en-têtes
     */
    private fun createHeaderStyle(workbook: XSSFWorkbook): XSSFCellStyle {
        val style = workbook.createCellStyle()
        val font = workbook.createFont()
        font.bold = true
        style.setFont(font)
        // The fill colour only shows together with the SOLID_FOREGROUND pattern set next.
        style.fillForegroundColor = IndexedColors.GREY_25_PERCENT.index
        style.fillPattern = FillPatternType.SOLID_FOREGROUND
        return style
    }

    /**
     * Ajuste automatiquement la largeur des colonnes
     */
    fun setColumnWidths(
        sheet: XSSFSheet,
        fields: List<ExportFieldMapping>
    ) {
        fields.forEachIndexed { index, field ->
            try {
                // Width is the label length plus 3 characters, capped at 50. For example, a
                // 10-character label gives 13 * 256 = 3328.
                sheet.setColumnWidth(
                    index,
                    minOf(estimateColumnWidth(field.label), maxColumnWidth * 256)
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // Falls back to 20 characters if setting the width throws.
                sheet.setColumnWidth(index, 20 * 256) // Défaut
            }
        }
    }

    /**
     * Estime la largeur d'une colonne basée sur le label
     */
    private fun estimateColumnWidth(label: String): Int {
        // Based only on the header label, not on cell contents, with 3 characters of padding.
        val baseWidth = label.length * 256 + 3 * 256
        return baseWidth
    }

    /**
     * Sauvegarde le classeur Excel dans un fichier
     */
    @Throws(IOException::class)
    fun saveToFile(workbook: XSSFWorkbook, file: File) {
        try {
            // use closes the stream even if write throws. The workbook is closed only when the
            // write succeeds.
            FileOutputStream(file).use { fileOut ->
                workbook.write(fileOut)
            }
            workbook.close()
        } catch (e: Exception) {
            e.printStackTrace()
            // Rethrows after logging so the caller still sees the failure.
            throw e
        }
    }
}
