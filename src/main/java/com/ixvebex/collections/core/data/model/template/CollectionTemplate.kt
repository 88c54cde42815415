/*
 * Defines a fixed catalogue of starter templates for new collections, each a singleton
 * implementing one sealed interface. A template supplies a localized name, an emoji, the SystemKey
 * values (as strings) it switches on, and an ordered list of extra custom fields described by
 * TemplateFieldSpec. The companion's all list is the single place that enumerates every template.
 * Nothing here holds mutable state, so templates can be read in any order.
 */
package com.ixvebex.collections.core.data.model.template

import androidx.annotation.StringRes
import com.ixvebex.collections.R
import com.ixvebex.collections.core.data.model.field.SystemKey
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDate
import com.ixvebex.collections.core.data.model.field.types.FieldTypeDropDown
import com.ixvebex.collections.core.data.model.field.types.FieldTypeNumber
import com.ixvebex.collections.core.data.model.field.types.FieldTypeText

/**
 * Sealed, so a when over a CollectionTemplate value must handle all eight data objects. Adding a
 * template also requires listing it in all, because that list is written by hand.
 */
sealed interface CollectionTemplate {
    @get:StringRes val nameRes: Int
    val emoji: String
    /**
     * Holds the value strings of SystemKey entries rather than the enum-like keys themselves, so
     * comparisons against stored data must also use the value strings.
     */
    val systemFieldsNeeded: Set<String>
    /**
     * List order is the order in which the custom fields are declared here, which is the natural
     * order for creating and showing them.
     */
    val fields: List<TemplateFieldSpec>

    companion object {
        // Declared as a getter, so each access builds a fresh list. The order (Books, Coins,
        // Pantry, Tools, Food, Medicine, Movies, VideoGames) differs from declaration order and is
        // what callers iterating all will see.
        val all: List<CollectionTemplate> get() = listOf(
            Books, Coins, Pantry, Tools, Food, Medicine, Movies, VideoGames
        )
    }

    data object Pantry : CollectionTemplate {
        override val nameRes = R.string.template_pantry
        override val emoji = "📦"
        /**
         * Same six keys as Books, Movies, VideoGames and Tools, only listed in a different order.
         * setOf keeps insertion order, so the order here can matter to anything that iterates the
         * set.
         */
        override val systemFieldsNeeded = setOf(
            SystemKey.Name.value, SystemKey.Quantity.value, SystemKey.Barcode.value,
            SystemKey.Image.value, SystemKey.PurchasePrice.value, SystemKey.Description.value
        )
        /**
         * Pantry's only custom field is an expiration date; the remaining attributes come from
         * system keys.
         */
        override val fields = listOf(
            TemplateFieldSpec(R.string.template_field_expiration_date, FieldTypeDate, FieldTypeDate.Attr())
        )
    }

    data object Coins : CollectionTemplate {
        override val nameRes = R.string.template_coins
        override val emoji = "🪙"
        /**
         * Unlike the other templates, Coins omits Barcode and adds SellPrice, so it still has six
         * keys.
         */
        override val systemFieldsNeeded = setOf(
            SystemKey.Name.value, SystemKey.Image.value, SystemKey.Quantity.value,
            SystemKey.PurchasePrice.value, SystemKey.SellPrice.value, SystemKey.Description.value
        )
        /**
         * Condition is a dropdown whose options are literal strings, not resource ids, while the
         * field labels are resources. Country, denomination and mint mark all pass the same false
         * flag to FieldTypeText.Attr.
         */
        override val fields = listOf(
            TemplateFieldSpec(R.string.template_field_country, FieldTypeText, FieldTypeText.Attr(false)),
            TemplateFieldSpec(R.string.template_field_year, FieldTypeNumber, FieldTypeNumber.Attr()),
            TemplateFieldSpec(R.string.template_field_denomination, FieldTypeText, FieldTypeText.Attr(false)),
            TemplateFieldSpec(R.string.template_field_mint_mark, FieldTypeText, FieldTypeText.Attr(false)),
            TemplateFieldSpec(R.string.template_field_condition, FieldTypeDropDown, FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("Uncirculated", "Extremely Fine", "Very Fine", "Fine", "Good", "Poor")),
            TemplateFieldSpec(R.string.template_field_purchase_date, FieldTypeDate, FieldTypeDate.Attr()),
        )
    }

    data object Movies : CollectionTemplate {
        override val nameRes = R.string.template_movies
        override val emoji = "🎬"
        override val systemFieldsNeeded = setOf(
            SystemKey.Name.value, SystemKey.Barcode.value, SystemKey.Quantity.value,
            SystemKey.Image.value, SystemKey.PurchasePrice.value, SystemKey.Description.value
        )
        /**
         * Format, genre and condition reuse label resources also used by Books and VideoGames.
         * Each template supplies its own option list, so the same label can offer different
         * choices: genre here has eight options and Books has ten.
         */
        override val fields = listOf(
            TemplateFieldSpec(R.string.template_field_format, FieldTypeDropDown, FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("DVD", "Blu-ray", "4K UHD", "Digital")),
            TemplateFieldSpec(R.string.template_field_year, FieldTypeNumber, FieldTypeNumber.Attr()),
            TemplateFieldSpec(R.string.template_field_genre, FieldTypeDropDown, FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("Action", "Drama", "Comedy", "Thriller", "Sci-Fi", "Horror", "Documentary", "Animation")),
            TemplateFieldSpec(R.string.template_field_edition, FieldTypeText, FieldTypeText.Attr(false)),
            TemplateFieldSpec(R.string.template_field_condition, FieldTypeDropDown, FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("New", "Like New", "Good", "Acceptable", "Poor")),
            TemplateFieldSpec(R.string.template_field_purchase_date, FieldTypeDate, FieldTypeDate.Attr()),
        )
    }

    /**
     * Its system keys match Books and Movies exactly.
     */
    data object VideoGames : CollectionTemplate {
        override val nameRes = R.string.template_video_games
        override val emoji = "🎮"
        override val systemFieldsNeeded = setOf(
            SystemKey.Name.value, SystemKey.Barcode.value, SystemKey.Quantity.value,
            SystemKey.Image.value, SystemKey.PurchasePrice.value, SystemKey.Description.value
        )
        /**
         * Both platform and format are dropdowns. Format offers Physical or Digital here, unlike
         * the disc formats in Movies.
         */
        override val fields = listOf(
            TemplateFieldSpec(R.string.template_field_platform, FieldTypeDropDown, FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("PC", "PlayStation", "Xbox", "Nintendo")),
            TemplateFieldSpec(R.string.template_field_format, FieldTypeDropDown, FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("Physical", "Digital")),
            TemplateFieldSpec(R.string.template_field_year, FieldTypeNumber, FieldTypeNumber.Attr()),
            TemplateFieldSpec(R.string.template_field_condition, FieldTypeDropDown, FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("New", "Complete", "Loose", "Good", "Poor")),
            TemplateFieldSpec(R.string.template_field_purchase_date, FieldTypeDate, FieldTypeDate.Attr()),
        )
    }

    data object Books : CollectionTemplate {
        override val nameRes = R.string.template_books
        override val emoji = "📚"
        override val systemFieldsNeeded = setOf(
            SystemKey.Name.value, SystemKey.Barcode.value, SystemKey.Quantity.value,
            SystemKey.Image.value, SystemKey.PurchasePrice.value, SystemKey.Description.value
        )
        /**
         * The six fields follow the order author, genre, format, year, condition, purchase date.
         * The condition options match Movies exactly.
         */
        override val fields = listOf(
            TemplateFieldSpec(R.string.template_field_author, FieldTypeText, FieldTypeText.Attr(false)),
            TemplateFieldSpec(R.string.template_field_genre, FieldTypeDropDown, FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("Action", "Drama", "Comedy", "Thriller", "Sci-Fi", "Fantasy", "Mystery", "Biography", "History", "Romance")),
            TemplateFieldSpec(R.string.template_field_format, FieldTypeDropDown, FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("Hardcover", "Paperback", "Ebook", "Audiobook")),
            TemplateFieldSpec(R.string.template_field_year, FieldTypeNumber, FieldTypeNumber.Attr()),
            TemplateFieldSpec(R.string.template_field_condition, FieldTypeDropDown, FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("New", "Like New", "Good", "Acceptable", "Poor")),
            TemplateFieldSpec(R.string.template_field_purchase_date, FieldTypeDate, FieldTypeDate.Attr()),
        )
    }

    data object Food : CollectionTemplate {
        override val nameRes = R.string.template_food
        override val emoji = "🍎"
        /**
         * Food and Medicine are the only templates that add Unit and MinQuantity, bringing them to
         * eight keys each.
         */
        override val systemFieldsNeeded = setOf(
            SystemKey.Name.value, SystemKey.Quantity.value, SystemKey.Barcode.value,
            SystemKey.Unit.value, SystemKey.MinQuantity.value, SystemKey.Description.value,
            SystemKey.Image.value, SystemKey.PurchasePrice.value
        )
        /**
         * The category spec uses named arguments, while most other specs pass the same parameters
         * by position.
         */
        override val fields = listOf(
            TemplateFieldSpec(R.string.template_field_expiration_date, FieldTypeDate, FieldTypeDate.Attr()),
            TemplateFieldSpec(
                labelRes = R.string.template_field_category,
                fieldType = FieldTypeDropDown,
                fieldAttributes = FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("Fruits", "Vegetables", "Meat", "Snacks"),
            ),
        )
    }

    data object Medicine : CollectionTemplate {
        override val nameRes = R.string.template_medicine
        override val emoji = "💊"
        /**
         * This is the same eight-key set as Food, only in a different insertion order.
         */
        override val systemFieldsNeeded = setOf(
            SystemKey.Name.value, SystemKey.Quantity.value, SystemKey.Unit.value,
            SystemKey.MinQuantity.value, SystemKey.Barcode.value, SystemKey.Image.value,
            SystemKey.Description.value, SystemKey.PurchasePrice.value
        )
        /**
         * Two dropdowns, form and category, are declared with named arguments. Dosage is free
         * text, using the same Attr(false) flag as the other text fields.
         */
        override val fields = listOf(
            TemplateFieldSpec(R.string.template_field_expiration_date, FieldTypeDate, FieldTypeDate.Attr()),
            TemplateFieldSpec(R.string.template_field_dosage, FieldTypeText, FieldTypeText.Attr(false)),
            TemplateFieldSpec(
                labelRes = R.string.template_field_form,
                fieldType = FieldTypeDropDown,
                fieldAttributes = FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("Tablet", "Capsule", "Liquid", "Cream", "Injection", "Spray", "Drops"),
            ),
            TemplateFieldSpec(
                labelRes = R.string.template_field_category,
                fieldType = FieldTypeDropDown,
                fieldAttributes = FieldTypeDropDown.Attr(),
                dropdownOptions = listOf("Pain Relief", "Vitamins", "Prescription", "First Aid", "Cold & Flu", "Allergy", "Digestive"),
            ),
        )
    }

    data object Tools : CollectionTemplate {
        override val nameRes = R.string.template_tools
        override val emoji = "\uD83D\uDEE0\uFE0F"
        override val systemFieldsNeeded = setOf(
            SystemKey.Name.value, SystemKey.Quantity.value, SystemKey.Barcode.value,
            SystemKey.Image.value, SystemKey.PurchasePrice.value, SystemKey.Description.value
        )
        /**
         * Brand and model use string resources without the template_field_ prefix. Condition is a
         * text field here, whereas every other template that has a condition field makes it a
         * dropdown with options.
         */
        override val fields = listOf(
            TemplateFieldSpec(R.string.brand, FieldTypeText, FieldTypeText.Attr(false)),
            TemplateFieldSpec(R.string.model, FieldTypeText, FieldTypeText.Attr(false)),
            TemplateFieldSpec(R.string.template_field_condition, FieldTypeText, FieldTypeText.Attr(false)),
        )
    }
}
