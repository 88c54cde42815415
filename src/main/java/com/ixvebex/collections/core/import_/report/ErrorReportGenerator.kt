/*
 * Turns an ImportResult into an ErrorReport and renders that report as CSV text. generateReport
 * adds one VALIDATION_ERROR entry per reason of each invalid row and one EXECUTION_ERROR entry per
 * error row, then sorts them all by row index; exportToCsv takes the resulting report.
 */
package com.ixvebex.collections.core.import_.report

import com.ixvebex.collections.core.import_.executor.ImportResult
import com.ixvebex.collections.core.import_.executor.RowResult

import java.time.Instant

class ErrorReportGenerator {
    fun generateReport(importResult: ImportResult, collectionName: String): ErrorReport {
        val errors = mutableListOf<ErrorEntry>()

        // Agregar errores de validación (inválidos)
        importResult.invalidRows.forEach { row ->
            row.reasons.forEach { reason ->
                errors.add(
                    ErrorEntry(
                        rowIndex = row.rowIndex,
                        errorType = ErrorType.VALIDATION_ERROR,
                        message = reason,
                        affectedFields = emptyList()
                    )
                )
            }
        }

        // Agregar errores de ejecución
        importResult.errorRows.forEach { row ->
            errors.add(
                ErrorEntry(
                    rowIndex = row.rowIndex,
                    errorType = ErrorType.EXECUTION_ERROR,
                    message = row.error,
                    affectedFields = emptyList()
                )
            )
        }

        // totalErrors counts entries, not rows, so an invalid row with three reasons counts three;
        // sortedBy is stable, so entries for the same row keep validation before execution.
        return ErrorReport(
            collectionName = collectionName,
            generatedAt = Instant.now().toString(),
            totalErrors = errors.size,
            errors = errors.sortedBy { it.rowIndex }
        )
    }

    fun exportToCsv(errorReport: ErrorReport): String {
        val sb = StringBuilder()
        sb.append("Row,Error Type,Message,Affected Fields\n")
        // Message quotes are doubled as CSV escaping, so a"b is written as "a""b", and affected
        // fields are joined with semicolons.
        errorReport.errors.forEach { error ->
            sb.append("${error.rowIndex},\"${error.errorType.name}\",\"${error.message.replace("\"", "\"\"")}\",\"${error.affectedFields.joinToString(";")}\"\n")
        }
        return sb.toString()
    }
}
