/*
 * Stage tag for progress updates; execute sets only EXPORTING.
 */
package com.ixvebex.collections.core.export

enum class ExportStage {
    EXPORTING
}
