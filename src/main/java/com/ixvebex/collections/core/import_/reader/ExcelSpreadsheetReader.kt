/*
 * Reads the first sheet of an Excel workbook behind a content URI and turns it into header names
 * and row maps. Every public read first calls ensureInitialized, which parses the file once on the
 * IO dispatcher and keeps the workbook and sheet in fields. Row 0 gives the header names, which
 * are cached; each later row becomes a map from those names to cell text. close() clears all three
 * fields, so a read made after it opens and parses the file again.
 */
package com.ixvebex.collections.core.import_.reader

import android.content.Context
import android.net.Uri
import com.ixvebex.collections.core.import_.exception.ReaderException
import com.ixvebex.collections.core.import_.model.SpreadsheetRow
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.ss.usermodel.DateUtil
import org.apache.poi.ss.usermodel.Sheet
import org.apache.poi.ss.usermodel.Workbook
import org.apache.poi.ss.usermodel.WorkbookFactory

class ExcelSpreadsheetReader(private val uri: Uri, private val context: Context) : SpreadsheetReader {

    /**
     * Stays null until parsing succeeds; a non-null value is what makes ensureInitialized return
     * early.
     */
    private var workbook: Workbook? = null
    private var sheet: Sheet? = null
    private var headers: List<String>? = null

    /**
     * Parses the file at most once between close() calls. A ReaderException keeps its type, and
     * any other failure becomes InvalidFormat carrying the URI.
     */
    private suspend fun ensureInitialized() {
        if (workbook != null) return
        
        withContext(Dispatchers.IO) {
            try {
                val inputStream = context.contentResolver.openInputStream(uri) ?: throw ReaderException.InvalidFormat("Cannot open file")
                inputStream.use {
                    workbook = WorkbookFactory.create(it)
                    sheet = workbook?.getSheetAt(0)
                    // physicalNumberOfRows counts only rows stored in the file, so a sheet with no
                    // stored rows fails here as EmptySheet.
                    if (sheet == null || sheet!!.physicalNumberOfRows == 0) {
                        throw ReaderException.EmptySheet()
                    }
                }
            } catch (e: ReaderException) {
                e.printStackTrace()
                throw e
            } catch (e: Exception) {
                e.printStackTrace()
                throw ReaderException.InvalidFormat(uri.toString())
            }
        }
    }

    /**
     * The names are built once from row 0 and reused by every readRows call until close() clears
     * them.
     */
    override suspend fun readHeaders(): List<String> {
        ensureInitialized()
        if (headers != null) return headers!!

        return withContext(Dispatchers.IO) {
            val sh = sheet ?: throw ReaderException.NoHeaderRow()
            val headerRow = sh.getRow(0) ?: throw ReaderException.NoHeaderRow()
            val result = mutableListOf<String>()
            val seen = mutableSetOf<String>()

            // lastCellNum is one past the last used column. A missing or unreadable cell gets a
            // 1-based placeholder, so an empty third cell becomes "Column 3".
            for (i in 0 until headerRow.lastCellNum) {
                val cell = headerRow.getCell(i)
                val baseName = getCellValueAsString(cell) ?: "Column ${i + 1}"
                var name = baseName
                var count = 2
                // Duplicate header names get a numeric suffix: "Name", "Name_2", "Name_3", ...
                while (seen.contains(name)) {
                    name = "${baseName}_$count"
                    count++
                }
                result.add(name)
                seen.add(name)
            }

            // This happens when row 0 has no cells, which leaves the loop with nothing to add.
            if (result.isEmpty()) throw ReaderException.NoHeaderRow()
            
            headers = result
            headers!!
        }
    }

    /**
     * offset counts data rows after the header, and a null limit reads to the end of the sheet.
     */
    override suspend fun readRows(limit: Int?, offset: Int): List<SpreadsheetRow> {
        ensureInitialized()
        val hdrs = readHeaders()
        val sh = sheet ?: return emptyList()

        return withContext(Dispatchers.IO) {
            val result = mutableListOf<SpreadsheetRow>()
            val startRowIdx = 1 + offset
            // For example, offset 10, limit 5 and lastRowNum 12 give start 11 and end min(16, 13)
            // = 13, so only rows 11 and 12 are read.
            val endRowIdx = if (limit != null) min(startRowIdx + limit, sh.lastRowNum + 1) else sh.lastRowNum + 1

            for (i in startRowIdx until endRowIdx) {
                // Rows the sheet does not store are skipped. This means fewer than limit rows can
                // come back, and the indexes can have gaps.
                val row = sh.getRow(i) ?: continue
                val rowMap = mutableMapOf<String, String?>()

                for ((colIdx, hdrName) in hdrs.withIndex()) {
                    // Cells match headers by column position, and cells to the right of the last
                    // header are ignored.
                    val cell = row.getCell(colIdx)
                    rowMap[hdrName] = getCellValueAsString(cell)
                }

                // The index is the row position minus the header, so the first data row is 0.
                result.add(SpreadsheetRow(i - 1, rowMap))
            }

            result
        }
    }

    internal fun getCellValueAsString(cell: Cell?): String? {
        if (cell == null) return null

        // POI cell types: NUMERIC, STRING, FORMULA, BLANK, BOOLEAN
        return try {
            when (cell.cellType) {
                CellType.STRING -> cell.stringCellValue
                CellType.NUMERIC -> {
                    if (DateUtil.isCellDateFormatted(cell)) {
                        val date = cell.dateCellValue
                        // A date is rendered as yyyy-MM-dd in the device's default time zone.
                        date.toInstant()
                            .atZone(ZoneId.systemDefault())
                            .toLocalDate()
                            .format(DateTimeFormatter.ISO_LOCAL_DATE)
                    } else {
                        val num = cell.numericCellValue
                        val longNum = num.toLong()
                        // Whole numbers lose the decimal part: 42.0 becomes "42", while 3.5 stays
                        // "3.5".
                        if (num == longNum.toDouble()) {
                            longNum.toString()
                        } else {
                            num.toString()
                        }
                    }
                }
                CellType.BOOLEAN -> cell.booleanCellValue.toString()
                CellType.FORMULA -> {
                    try {
                        when (cell.cachedFormulaResultType) {
                            CellType.STRING -> cell.stringCellValue
                            CellType.NUMERIC -> if (DateUtil.isCellDateFormatted(cell)) {
                                cell.dateCellValue.toInstant().atZone(ZoneId.systemDefault())
                                    .toLocalDate().format(DateTimeFormatter.ISO_LOCAL_DATE)
                            } else {
                                // Unlike plain numeric cells, a whole-number formula result keeps
                                // its decimal, so 42 gives "42.0".
                                cell.numericCellValue.toString()
                            }
                            CellType.BOOLEAN -> cell.booleanCellValue.toString()
                            else -> null
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        null
                    }
                }
                else -> null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override suspend fun getTotalRowCount(): Int {
        ensureInitialized()
        return withContext(Dispatchers.IO) {
            val sh = sheet ?: return@withContext 0
            // lastRowNum is the 0-based index of the last row. With the header at 0 it equals the
            // number of data rows, including missing ones, and maxOf keeps a negative value from
            // being returned.
            maxOf(0, sh.lastRowNum) // rows excluding header
        }
    }

    /**
     * A failure while closing is only logged, and the finally block still clears the state.
     */
    override fun close() {
        try {
            workbook?.close()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            workbook = null
            sheet = null
            headers = null
        }
    }
}
