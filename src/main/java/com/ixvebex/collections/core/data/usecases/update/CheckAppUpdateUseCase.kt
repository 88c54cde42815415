/*
 * Asks Google Play's app update manager for the current update info and returns it only when an
 * immediate update is both available and allowed, or when a developer-triggered update is already
 * in progress. In every other case, and on any failure, it returns null. The callback-based Play
 * task is bridged into a suspend call through a cancellable continuation, so callers simply await
 * one result.
 */
package com.ixvebex.collections.core.data.usecases.update

import android.content.Context
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class CheckAppUpdateUseCase(private val context: Context) {
    suspend operator fun invoke(): AppUpdateInfo? {
        return try {
            suspendCancellableCoroutine { continuation ->
                val appUpdateManager = AppUpdateManagerFactory.create(context)
                val appUpdateInfoTask = appUpdateManager.appUpdateInfo

                appUpdateInfoTask
                    .addOnSuccessListener { appUpdateInfo: AppUpdateInfo ->
                        if (continuation.isActive) {
                            // Both parts must hold: an available update that does not allow the
                            // IMMEDIATE type (for example one allowing only FLEXIBLE) falls
                            // through to null.
                            val isImmediateAllowed =
                                appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE &&
                                        appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)

                            // An update already in progress is accepted without checking which
                            // update types are allowed.
                            val isUpdateInProgress =
                                appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS

                            if (isImmediateAllowed || isUpdateInProgress) {
                                continuation.resume(appUpdateInfo)
                            } else {
                                continuation.resume(null)
                            }
                        }
                    }
                    .addOnFailureListener { e: Exception ->
                        e.printStackTrace()
                        // A failed lookup reads as "no update", and the isActive guard avoids
                        // resuming a continuation that was cancelled or already resumed.
                        if (continuation.isActive) continuation.resume(null)
                    }
            }
        } catch (e: Exception) {
            // Catches anything thrown while the update info is requested or awaited, so the caller
            // gets null instead of an exception. CancellationException is an Exception, so
            // cancellation also ends up here.
            e.printStackTrace()
            null
        }
    }
}
