package com.ixvebex.collections.core.data.network.barcodelookup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// ── Barcode Spider response models ──────────────────────────────────────────

@Serializable
data class BarcodeSpiderResponse(
    @SerialName("item_response") val itemResponse: BarcodeSpiderItemResponse = BarcodeSpiderItemResponse(),
    @SerialName("item_attributes") val itemAttributes: BarcodeSpiderItemAttributes = BarcodeSpiderItemAttributes(),
    @SerialName("Stores") val stores: List<BarcodeSpiderStore> = emptyList(),
)
