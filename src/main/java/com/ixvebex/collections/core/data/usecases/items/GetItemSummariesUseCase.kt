/*
 * Turns the repository's raw per-field sums for a collection, optionally narrowed to a folder,
 * into display strings paired with the item count. The query and formatting run on the IO
 * dispatcher. Each sum is formatted by field type: currency sums with symbol, code and precision,
 * quantity sums with precision, and all others as plain decimal text. Any exception is caught and
 * returned as Result.Error instead of being thrown.
 */
package com.ixvebex.collections.core.data.usecases.items

import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.FilterState
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeQuantity
import com.ixvebex.collections.core.data.repositories.ItemsRepository
import com.ixvebex.collections.core.number.NumberFormatter
import com.ixvebex.collections.ui.items.FieldSummary

import java.math.BigDecimal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GetItemSummariesUseCase(
    private val itemsRepository: ItemsRepository
) {
    suspend operator fun invoke(
        collectionId: String,
        folderId: String?,
        searchQuery: String = "",
        filterState: FilterState = FilterState(),
        showInactive: Boolean = false
    ): Result<Summaries> {
        return try {
            withContext(Dispatchers.IO) {
                val summariesData: ItemsRepository.SummaryResult = itemsRepository.getItemSummaries(collectionId, folderId, searchQuery, filterState, showInactive);
                val summaries = summariesData.summaries.mapNotNull { summaryData ->
                    if (summaryData.sumValue == 0.0) {
                        return@mapNotNull null;
                    }
                    // valueOf goes through the double's shortest string form, so 0.1 becomes 0.1
                    // rather than its long binary expansion.
                    val valueBD = BigDecimal.valueOf(summaryData.sumValue)

                    return@mapNotNull FieldSummary(
                        fieldId = summaryData.fieldId,
                        label = summaryData.fieldLabel,
                        sum = when (summaryData.fieldType) {
                            "CURRENCY_ATTR" -> {
                                // If attributes is not of the expected type, this cast throws, and
                                // the outer catch turns that into Result.Error for the whole call.
                                val attr = summaryData.attributes as FieldTypeCurrency.Attr
                                NumberFormatter.formatCurrencyWithSymbol(
                                    valueBD,
                                    attr.currencySymbol,
                                    attr.currencyCode,
                                    attr.precision
                                )
                            }
                            "QUANTITY_ATTR" -> {
                                val attr = summaryData.attributes as FieldTypeQuantity.Attr
                                NumberFormatter.formatForDisplay(
                                    valueBD,
                                    attr.precision
                                )
                            }
                            else -> {
                                valueBD.toString()
                            }
                        }
                    )
                }
                // itemCount comes from the repository as is and does not shrink when zero sums are
                // filtered out.
                Result.Success(Summaries(summariesData.itemCount,summaries))
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Result.Error(e)
        }
    }
}
