/*
 * Creates a new collection from a CollectionTemplate and returns the new id. It gathers SqlQuery
 * values from the collections, fields, dropdown and preferences repositories, then runs them
 * together through one writeTransaction call. The statements, in order, are the collection insert,
 * the selected system fields, each template field followed by its dropdown options, and a default
 * preferences row. Labels come from string resources through context. Any exception becomes
 * Result.Error.
 */
package com.ixvebex.collections.core.data.usecases.collections

import android.content.Context
import com.ixvebex.collections.core.common.Result
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.template.CollectionTemplate
import com.ixvebex.collections.core.data.repositories.CollectionPreferencesRepository
import com.ixvebex.collections.core.data.repositories.CollectionsRepository
import com.ixvebex.collections.core.data.repositories.DropdownRepository
import com.ixvebex.collections.core.data.repositories.FieldsRepository
import com.ixvebex.collections.core.data.repositories.ListConfig
import com.ixvebex.collections.core.data.repositories.SortConfigData
import com.ixvebex.collections.core.data.repositories.ViewConfig
import com.ixvebex.collections.core.database.queries.SqlQuery
import com.ixvebex.collections.core.utils.uuid
import java.time.Instant
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CreateCollectionFromTemplateUseCase(
    private val context: Context,
    private val collectionsRepository: CollectionsRepository,
    private val fieldsRepository: FieldsRepository,
    private val dropdownRepository: DropdownRepository,
    private val collectionPreferencesRepository: CollectionPreferencesRepository
) {

    suspend operator fun invoke(template: CollectionTemplate): Result<String> {
        return try {
            withContext(Dispatchers.IO) {
                // The collection, fields, options and preferences all share this one id and
                // timestamp, so every row links to the same collectionId and createdAt.
                val collectionId = uuid()
                val time = Instant.now().toString()
                val name = context.getString(template.nameRes)

                val insertCollection = collectionsRepository.createCollectionSqlQuery(
                    collectionId = collectionId,
                    name = name,
                    emoji = template.emoji
                )

                val allSystemFields = fieldsRepository.createSystemFieldSqlQueries(
                    collectionId = collectionId,
                    createdAt = time
                )
                // Only system fields whose systemKey appears in template.systemFieldsNeeded are
                // kept. The Name field must be among them, because the next lookup uses !!.
                // Without it, that lookup throws and the call returns Result.Error.
                val systemFields = allSystemFields.filter { field ->
                    template.systemFieldsNeeded.any { it == field.systemKey }
                }
                // Find the name field's ID for sorting
                val nameFieldId = systemFields.firstOrNull { it.systemKey == SystemKey.Name.value }!!.id


                val fieldStatements = mutableListOf<SqlQuery>()
                // Template fields are numbered after the kept system fields. With 3 system fields,
                // the first template field gets orderIndex 3 and the next gets 4.
                var sortOrder = systemFields.size.toLong()
                template.fields.forEach { templateField ->
                    val fieldName = context.getString(templateField.labelRes)
                    val fieldStatement = fieldsRepository.createFieldSqlQuery(
                        collectionId = collectionId,
                        label = fieldName,
                        fieldType = templateField.fieldType,
                        fieldAttributes = templateField.fieldAttributes,

                        required = templateField.required,
                        systemKey = null,
                        orderIndex = sortOrder,
                        createdAt = time
                    )
                    fieldStatements.add(fieldStatement)
                    // Option statements are emitted only for dropdown fields that have at least
                    // one option. Each option refers to its field through fieldStatement.id, and
                    // its sortIndex is its position in dropdownOptions, starting at 0.
                    if (templateField.fieldType == FieldTypeDropDown && templateField.dropdownOptions.isNotEmpty()){
                        templateField.dropdownOptions.forEachIndexed { index, option ->
                            val dropdownStatement = dropdownRepository.createDropdownSqlQuery(
                                    fieldId = fieldStatement.id,
                                    label = option,
                                    collectionId = collectionId,
                                    sortIndex = index,
                                    createdAt = time
                                )

                            // Options are appended right after their own field's statement, so in
                            // the batch each field comes before its options.
                            fieldStatements.add(dropdownStatement)
                        }
                    }
                    // This counter advances once per template field, not once per option, so field
                    // orderIndex values stay consecutive.
                    sortOrder++

                }

                // The default sort is a single ascending entry on the Name system field found
                // above.
                val sortConfigData = listOf(
                    SortConfigData(
                        fieldId = nameFieldId,
                        direction = "ASC"
                    )
                )

                val defaultViewConfig = ViewConfig(
                    currentMode = "LIST",
                    listConfig = ListConfig(
                        visibleFields = null
                    )
                )
                // The name-ascending sort list goes in as sortConfigData. The view defaults to LIST
                // with no hidden fields.
                val preferenceStatement = collectionPreferencesRepository.createCollectionPreferencesSqlQuery(
                    collectionId = collectionId,
                    sortConfigData = sortConfigData,
                    viewConfig = defaultViewConfig
                )


                // The collection insert comes first, so every later statement that refers to
                // collectionId follows it in the batch.
                val allStatements = listOf(insertCollection) + systemFields + fieldStatements + preferenceStatement

                // All the statements go through this single writeTransaction call, one call per
                // created collection.
                collectionsRepository.writeTransaction(allStatements)

                Result.Success(collectionId)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed string lookup, the missing Name field, or the transaction itself all end
            // here, and no id is returned.
            Result.Error(e)
        }
    }
}
