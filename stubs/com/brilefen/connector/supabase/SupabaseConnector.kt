// Stand-in for the sync library's Supabase connector: it keeps the client (whose session signs the
// sync requests) and the sync endpoint it is given; BrileFenDatabase syncs through them.
package com.brilefen.connector.supabase

import io.github.jan.supabase.SupabaseClient

class SupabaseConnector(
    val supabaseClient: SupabaseClient,
    val brileFenEndpoint: String,
)
