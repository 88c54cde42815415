/*
 * Queues background workers through WorkManager, and each worker runs only while a network
 * connection is available. Image uploads are enqueued plainly and hand back their request id,
 * while the keep-connection worker is queued under a fixed unique name that cancellation also
 * uses.
 */
package com.ixvebex.collections.core.data.repositories

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.ixvebex.collections.core.workers.ImageUploadWorker
import com.ixvebex.collections.core.workers.BrileFenKeepConnectionWorker
import java.util.UUID

class WorkManagerRepository(
    context: Context
) {
    private companion object {
        private const val IMAGE_UPLOAD_TAG = "ImageUploadWorker"
        private const val POWER_SYNC_UPLOAD_TAG = "BrileFenUploadWorker"

        private const val POWER_SYNC_UPLOAD_WORK_NAME = "BrileFenUpload"
    }

    private val workManager = WorkManager.getInstance(context)

    fun scheduleImageUpload(): UUID {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

        val request = OneTimeWorkRequestBuilder<ImageUploadWorker>()
            .setConstraints(constraints)
            .addTag(IMAGE_UPLOAD_TAG)
            .build()
        // A plain enqueue means each call adds a separate job, even while an earlier upload is
        // still pending.
        workManager.enqueue(request)
        return request.id
    }

    fun scheduleKeepConnectionWorker() {
        val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
        val request = OneTimeWorkRequestBuilder<BrileFenKeepConnectionWorker>()
            .setConstraints(constraints)
            .addTag(POWER_SYNC_UPLOAD_TAG)
            .build()
        // KEEP leaves a pending or running job under this name untouched, so repeated calls do not
        // stack duplicates.
        workManager.enqueueUniqueWork(POWER_SYNC_UPLOAD_WORK_NAME, ExistingWorkPolicy.KEEP, request)
    }

    fun cancelBrileFenUpload() {
        // Cancels by the unique name rather than by tag, which targets the work that
        // scheduleKeepConnectionWorker queued.
        workManager.cancelUniqueWork(POWER_SYNC_UPLOAD_WORK_NAME)
    }
}
