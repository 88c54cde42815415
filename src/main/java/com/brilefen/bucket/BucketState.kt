/*
 * Serializable pair of a bucket name and an operation id, keyed "op_id" when serialized.
 */
package com.brilefen.bucket

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public data class BucketState(
    public val bucket: String,
    @SerialName("op_id") public val opId: String,
) {
    /**
     * Prints as BucketState<bucket:opId>, for example BucketState<b1:42>.
     */
    override fun toString(): String = "BucketState<$bucket:$opId>"
}
