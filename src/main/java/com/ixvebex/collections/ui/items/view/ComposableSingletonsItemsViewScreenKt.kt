/*
 * Supplies fixed composable lambdas for a lazy list and for sample renders of the view
 * configuration screen. Each property is built once when the object initializes and is reused on
 * every access. Three lambdas are list rows: two spacers and a themed description text. A fourth
 * is a full-width surface whose content is a separate empty lambda. The last two build hard-coded
 * fields, values and an item, then call ViewConfigurationContent in list and in grid mode with
 * callbacks that do nothing. The suppression covers local names such as the underscore-prefixed
 * description variable.
 */
@file:Suppress("LocalVariableName")

package com.ixvebex.collections.ui.items.view

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.Item
import com.ixvebex.collections.core.data.model.ItemsViewType
import com.ixvebex.collections.core.data.model.field.Field
import com.ixvebex.collections.core.data.model.field.FieldSpecs
import com.ixvebex.collections.core.data.model.field.FieldValue
import com.ixvebex.collections.core.data.model.field.types.FieldTypeBoolean
import com.ixvebex.collections.core.data.model.field.types.FieldTypeCurrency
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText

/**
 * Being an object, each lambda here is a single shared instance, so callers that pass these
 * properties always receive the same lambda object.
 */
internal object ComposableSingletonsItemsViewScreenKt {
    /**
     * The spacer has no size of its own, so the 8dp top and bottom padding makes a 16dp gap in the
     * list.
     */
    val `lambda$-1043971308`: @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.padding(vertical = 8.dp))
    }

    /**
     * The string, typography and color are all read while composing, so the text follows the
     * current locale and theme. The 16dp horizontal padding insets it from the row edges.
     */
    val `lambda$633052019`: (@Composable LazyItemScope.() -> Unit) = {
        val _description = stringResource(R.string.visible_fields_description)

        val bodyMedium = MaterialTheme.typography.bodyMedium

        val onSurface = MaterialTheme.colorScheme.onSurface

        Text(text = _description, modifier = Modifier.padding(horizontal = 16.dp), color = onSurface, style = bodyMedium, )
    }
    /**
     * This is the same 16dp gap as the first spacer, kept as a separate instance so it can be
     * placed at another position in the list.
     */
    val `lambda$-1984891950`: (@Composable LazyItemScope.() -> Unit) = {
        Spacer(Modifier.padding(vertical = 8.dp))
    }

    /**
     * Empty content means any Surface using it draws only its own background and size.
     */
    val `lambda$1522062262`: (@Composable () -> Unit) = {
    }

    /**
     * The surface's content property is read when this row composes, not when the object is built.
     * Because the content is empty, the row mainly contributes its 16dp top and bottom padding,
     * 32dp of vertical space in all.
     */
    val `lambda$-307868623`: (@Composable LazyItemScope.() -> Unit) = {
        val color = MaterialTheme.colorScheme.surface
        Surface(modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp), color = color, content = `lambda$1522062262`,)
    }

    /**
     * This is a list-mode sample. Four fields are defined, but visibleFieldIds holds only 1, 2 and
     * 4, so Category (id 3) starts hidden. Values exist for Name, Price (29.99 with USD attr) and
     * In Stock (true). The field values and the item are passed as lambdas, so
     * ViewConfigurationContent fetches them by calling them. The no-op callbacks mean toggling a
     * field or changing the type has no effect here.
     */
    val `lambda$-1182484726`: (@Composable () -> Unit) = {
        val tmp0 = listOf(Field(id="1", collectionId="collection1", specs=FieldSpecs(name="Name", type=FieldTypeText, attr=FieldTypeText.Attr(false), null, isMandatory=true, displayOrder=1L), createdDate="2024-01-01", validationRules="{}"),
                Field(id="2", collectionId="collection1", specs=FieldSpecs(name="Price", type=FieldTypeCurrency, attr=FieldTypeCurrency.Attr("USD"), null, isMandatory=false, displayOrder=2L), createdDate="2024-01-01", validationRules="{}"),
                Field(id="3", collectionId="collection1", specs=FieldSpecs(name="Category", type=FieldTypeDropDown, attr=FieldTypeDropDown.Attr(), null, isMandatory=false, displayOrder=3L), createdDate="2024-01-01", validationRules="{}"),
                Field(id="4", collectionId="collection1", specs=FieldSpecs(name="In Stock", type=FieldTypeBoolean, attr=FieldTypeBoolean.Attr(), null, isMandatory=false, displayOrder=4L), createdDate="2024-01-01", validationRules="{}"))
        val tmp1 = ItemsViewState(pendingChanges=false, fields=tmp0, visibleFieldIds= setOf("1", "2", "4"), isMain=null)
        val tmp2 = ItemsViewType.LIST
        val tmp3: () -> Unit = {}
        val tmp4: (String) -> Unit = {}
        val tmp5 = { listOf(FieldValue(id="v1", itemId="1", fieldName="Name", fieldType=FieldTypeText, valueString="Sample Item", valueDouble=null, valueDate=null, valueBoolean=null, createdDate="2024-01-01", occurrence=null, attr=FieldTypeText.Attr(false)),
                FieldValue(id="v2", itemId="2", fieldName="Price", fieldType=FieldTypeCurrency, valueString=null, valueDouble=29.99, valueDate=null, valueBoolean=null, createdDate="2024-01-01", occurrence=null, attr=FieldTypeCurrency.Attr("USD")),
                FieldValue(id="v3", itemId="4", fieldName="In Stock", fieldType=FieldTypeBoolean, valueString=null, valueDouble=null, valueDate=null, valueBoolean=true, createdDate="2024-01-01", occurrence=null, attr=FieldTypeBoolean.Attr()))
            }
        val tmp6 = { Item(id="1", collectionId="collection1", title="Sample Item", description="A sample item for preview", imagePath=null, createdDate="2024-01-01", lastModifiedDate="2024-01-01") }
        ViewConfigurationContent(viewConfigState=tmp1, viewType=tmp2, onFieldVisibilityChanged=tmp3, onTypeChange=tmp4, fieldValues=tmp5, item=tmp6, )
    }

    /**
     * This is a grid-mode sample. Only Name and Description (ids 1 and 2) are visible, which
     * leaves Price and Category hidden. Values are supplied only for those two visible text
     * fields, and the item's description repeats the Description value.
     */
    val `lambda$-876413200`: (@Composable () -> Unit) = {
        val tmp0 = listOf(Field(id="1", collectionId="collection1", specs=FieldSpecs(name="Name", type=FieldTypeText, attr=FieldTypeText.Attr(false), null, isMandatory=true, displayOrder=1L), createdDate="2024-01-01", validationRules="{}"),
                Field(id="2", collectionId="collection1", specs=FieldSpecs(name="Description", type=FieldTypeText, attr=FieldTypeText.Attr(true), null, isMandatory=false, displayOrder=2L), createdDate="2024-01-01", validationRules="{}"),
                Field(id="3", collectionId="collection1", specs=FieldSpecs(name="Price", type=FieldTypeCurrency, attr=FieldTypeCurrency.Attr("USD"), null, isMandatory=false, displayOrder=3L), createdDate="2024-01-01", validationRules="{}"),
                Field(id="4", collectionId="collection1", specs=FieldSpecs(name="Category", type=FieldTypeDropDown, attr=FieldTypeDropDown.Attr(), null, isMandatory=false, displayOrder=4L), createdDate="2024-01-01", validationRules="{}"))
        val tmp1 = ItemsViewState(pendingChanges=false, fields=tmp0, visibleFieldIds= setOf("1", "2"), isMain=null)
        val tmp2 = ItemsViewType.GRID
        val tmp3: () -> Unit = {}
        val tmp4: (String) -> Unit = {}
        val tmp5 = { listOf(FieldValue(id="v1", itemId="1", fieldName="Name", fieldType=FieldTypeText, valueString="Sample Item", valueDouble=null, valueDate=null, valueBoolean=null, createdDate="2024-01-01", occurrence=null, attr=FieldTypeText.Attr(false)),
                FieldValue(id="v2", itemId="2", fieldName="Description", fieldType=FieldTypeText, valueString="A sample description for the grid preview", valueDouble=null, valueDate=null, valueBoolean=null, createdDate="2024-01-01", occurrence=null, attr=FieldTypeText.Attr(true)))
            }
        val tmp6 = { Item(id="1", collectionId="collection1", title="Sample Item", description="A sample description for the grid preview", imagePath=null, createdDate="2024-01-01", lastModifiedDate="2024-01-01") }
        ViewConfigurationContent(viewConfigState=tmp1, viewType=tmp2, onFieldVisibilityChanged=tmp3, onTypeChange=tmp4, fieldValues=tmp5, item=tmp6, )
    }
}
