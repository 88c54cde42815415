/*
 * JUnit rule whose before() runs ahead of each test. It has no after(), so the server stays up for
 * the whole process.
 */
package com.ixvebex.collections.start

import com.ixvebex.collections.core.database.SupabaseClient
import io.github.jan.supabase.auth.auth
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import server.StandInServer

/**
 * Points the app at the Supabase stand-in (started once per process) and drops any session that an
 * earlier test left in the process-wide client. Order it before the compose rule.
 */
class StandInServerRule : ExternalResource() {
    override fun before() {
        StandInServer.shared()
        runBlocking { SupabaseClient.client.auth.clearSession() }
    }
}
