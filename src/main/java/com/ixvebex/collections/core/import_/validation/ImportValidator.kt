/*
 * Turns spreadsheet rows into typed field values for an import and records what is wrong with each
 * row. validateRows sends every row through validateRow, which walks the column mapping, finds
 * each target field, normalizes the cell text by field type and checks the result with
 * FieldValidator. It then checks required fields and derives the row status. The values map and
 * issues list are created fresh for each row and shared only by that row's steps, while fields and
 * columnMapping stay fixed from construction.
 */
package com.ixvebex.collections.core.import_.validation

import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.TypedFieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBarcode
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.model.field.types.FieldTypeRating
import com.ixvebex.collections.core.import_.mapping.ColumnMapping
import com.ixvebex.collections.core.import_.mapping.MappingTarget
import com.ixvebex.collections.core.import_.model.SpreadsheetRow
import com.ixvebex.collections.core.import_.parser.DateParser
import com.ixvebex.collections.core.utils.FieldValidator
import com.ixvebex.collections.core.utils.sanitise
import com.ixvebex.collections.core.validation.BarcodeSanitizer
import com.ixvebex.collections.core.validation.SanitizeMode

class ImportValidator(
    private val fields: List<Field>,
    private val columnMapping: ColumnMapping
) {
    /**
     * Output keeps input order and size: one ValidatedRow per input row, and an empty list gives
     * an empty result.
     */
    fun validateRows(rows: List<SpreadsheetRow>): ValidationResult {
        val validatedRows = rows.map { row ->
            validateRow(row)
        }
        return ValidationResult(validatedRows)
    }

    private fun validateRow(row: SpreadsheetRow): ValidatedRow {
        val issues = mutableListOf<ValidationIssue>()
        val normalizedValues = mutableMapOf<String, TypedFieldValue>()

        // 1) Normalize values per mapped field
        columnMapping.mappings.forEach { (columnName, target) ->
            if (target is MappingTarget.Field) {
                // A column absent from the row yields null, which normalizeValue turns into the
                // field type's empty value.
                val rawValue = row.cells[columnName]
                // Mappings whose field id matches no field are skipped without adding any issue.
                val field = fields.find { it.id == target.fieldId }
                if (field != null) {
                    val normalized = normalizeValue(rawValue, field)
                    // If two columns map to the same field, the later one in iteration order
                    // overwrites the stored value, though each can still add its own type issue.
                    normalizedValues[field.id] = normalized
                    
                    // 2) Validate type
                    val validation = FieldValidator.validateField(field, normalized.rawValue, emptyList())
                    // Only Error results become issues; the expected text is the field type's
                    // class name, or "Unknown" when it has none.
                    if (validation is FieldValidator.ValidationResult.Error) {
                        issues.add(
                            ValidationIssue.TypeMismatch(
                                fieldLabel = field.fieldSpecs.label,
                                expected = field.fieldSpecs.fieldType::class.simpleName ?: "Unknown",
                                actual = normalized.rawValue?.toString() ?: ""
                            )
                        )
                    }
                }
            }
        }

        // 3) Check required fields
        checkRequiredFields(normalizedValues, issues)

        // 4) Determine status
        val status = determineRowStatus(issues)

        return ValidatedRow(
            originalRow = row,
            normalizedValues = normalizedValues,
            issues = issues,
            status = status
        )
    }

    private fun normalizeValue(rawValue: String?, field: Field): TypedFieldValue {
        // Text is sanitised first, so a cell that is empty after sanitising counts as no value.
        val normalizedString = rawValue?.sanitise()
        if (normalizedString.isNullOrEmpty()) {
            return field.fieldSpecs.fieldType.fromRawValue(null)
        }

        // Each branch prepares input in the form that the field type's fromRawValue accepts.
        val valueToParse: Any? = when (field.fieldSpecs.fieldType) {
            is FieldTypeNumber, is FieldTypeCurrency, is FieldTypeQuantity, is FieldTypeRating -> {
                // Normalize numeric formats (thousand separators, decimals)
                normalizedString.replace(Regex("[^0-9.\\-]"), "")
            }
            is FieldTypeDate -> {
                DateParser.parse(normalizedString)
            }
            is FieldTypeBoolean -> {
                DateParser.parseBoolean(normalizedString)
            }
            is FieldTypeBarcode -> {
                // Barcodes are cleaned in SMART mode before fromRawValue receives them.
                BarcodeSanitizer.sanitize(normalizedString, SanitizeMode.SMART)
            }
            is FieldTypeDropDown -> {
                // For imports, the single string value is wrapped into a list
                return TypedFieldValue.DropDown(optionLabels = listOf(normalizedString))
            }
            else -> normalizedString
        }

        // Drop-down fields never reach this line, because their branch returns its own value.
        return field.fieldSpecs.fieldType.fromRawValue(valueToParse)
    }

    private fun checkRequiredFields(
        normalizedValues: Map<String, TypedFieldValue>,
        issues: MutableList<ValidationIssue>
    ) {
        // Every field is checked, not only mapped ones, so a required field with no mapped column
        // always gets RequiredFieldMissing.
        fields.forEach { field ->
            if (field.fieldSpecs.required) {
                val value = normalizedValues[field.id]
                // The value is null when the field was never mapped, and isNullValue is true when
                // a mapped cell was empty.
                if (value == null || value.isNullValue) {
                    issues.add(ValidationIssue.RequiredFieldMissing(field.fieldSpecs.label))
                }
            }
        }
    }

    /**
     * There are no severity levels: a single issue of either kind marks the row INVALID.
     */
    private fun determineRowStatus(issues: List<ValidationIssue>): RowStatus {
        if (issues.isEmpty()) return RowStatus.VALID
        
        // Any issue makes the row invalid
        return RowStatus.INVALID
    }
}
