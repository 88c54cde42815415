package com.ixvebex.collections.core.data.network.barcodelookup

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Barcode Spider store data.
 */
@Serializable
data class BarcodeSpiderStore(
    @SerialName("store_name")
    val storeName: String = "",

    val title: String = "",

    val image: String = "",

    val price: String = "",

    val currency: String = "",

    val link: String = "",

    val updated: String = "",
)
