/*
 * The end state of an import, either COMPLETED or CANCELLED.
 */
package com.ixvebex.collections.core.import_.executor

enum class ImportStatus { COMPLETED, CANCELLED }
