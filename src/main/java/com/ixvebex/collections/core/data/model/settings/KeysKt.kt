@file:JvmName("KeysKt")

package com.ixvebex.collections.core.data.model.settings

/**
 * Paths are storage keys; changing one leaves old rows unreachable, so the setting reads as its
 * default.
 */
val showCropActivity = BooleanSetting("ui.crop.showCropActivity", true)

val cropAspectSpec: SettingSpec<CropAspect> = enumSetting(
    path = "ui.crop.aspect",
    default = CropAspect.FREE,
)

/**
 * Barcode formats, stored as a JSON string array of format names,
 * e.g. `["EAN_8","EAN_13"]`. Empty list by default.
 * Key: "capture.barcode.formats"
 */
val barcodeFormats = StringListSetting("capture.barcode.formats", emptyList())
