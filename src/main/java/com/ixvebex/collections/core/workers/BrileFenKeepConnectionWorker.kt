package com.ixvebex.collections.core.workers

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.ixvebex.collections.core.auth.AuthState
import com.ixvebex.collections.core.database.brilefen.BrileFenClient
import com.ixvebex.collections.core.di.DI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.minutes

/**
 * Background worker that connects the BrileFen client and keeps the worker alive for a minute.
 */
class BrileFenKeepConnectionWorker(context: Context, params: WorkerParameters) :
    CoroutineWorker(context, params) {

    companion object {
        private const val TAG = "BrileFenUploadWorker"
    }

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        // Do not run for unauthenticated or anonymous users.
        val authManager = DI.authManager()
        // Reads the current state once, without waiting for it to change.
        val authState = authManager.authState.value
        // Only these two states exit early, so any other auth state falls through and connects.
        if (authState is AuthState.Unauthenticated) return@withContext Result.success()
        if (authState is AuthState.Authenticated && authState.user.isAnonymous) return@withContext Result.success()

        BrileFenClient.initialize(applicationContext)
        BrileFenClient.connect(true)

        // Give the connection a minute before finishing.
        delay(1.minutes)

        // Success is returned unconditionally once the minute has passed.
        Result.success()
    }
}
