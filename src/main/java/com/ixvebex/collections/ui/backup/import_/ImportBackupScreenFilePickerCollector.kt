package com.ixvebex.collections.ui.backup.import_

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

import kotlinx.coroutines.flow.FlowCollector

// Opens the document picker, limited to zip archives, when the view model asks for a backup file.
internal class ImportBackupScreenFilePickerCollector(
    private val filePickerLauncher: ManagedActivityResultLauncher<Array<String>, Uri?>,
) : FlowCollector<ImportBackupEvent> {
    /**
     * Every other event is ignored, so the whole event flow can be collected here.
     */
    override suspend fun emit(value: ImportBackupEvent) {
        if (value is ImportBackupEvent.PickBackupFile) {
            // The picked Uri goes to the launcher's own callback, not back through this collector.
            filePickerLauncher.launch(arrayOf("application/zip"))
        }
    }
}
