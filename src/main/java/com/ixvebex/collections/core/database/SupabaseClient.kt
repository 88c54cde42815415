/*
 * Holds one Supabase client for the whole process, with the Auth, Postgrest and Storage plugins
 * installed.
 */
package com.ixvebex.collections.core.database

import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage

/**
 * The app's one Supabase client (auth, postgrest, storage). Its address and key are settings read when
 * the client is first built: the system properties [URL_SETTING] and [KEY_SETTING].
 */
object SupabaseClient {
    const val URL_SETTING = "collections.supabase.url"
    const val KEY_SETTING = "collections.supabase.key"

    /**
     * lazy builds the client on first access and caches it, so both system properties must be set
     * before that access. If either is missing, error() throws IllegalStateException at that first
     * access.
     */
    val client: io.github.jan.supabase.SupabaseClient by lazy {
        createSupabaseClient(
            supabaseUrl = System.getProperty(URL_SETTING) ?: error("Setting $URL_SETTING is not set"),
            supabaseKey = System.getProperty(KEY_SETTING) ?: error("Setting $KEY_SETTING is not set"),
        ) {
            install(Auth)
            install(Postgrest)
            install(Storage)
        }
    }
}
