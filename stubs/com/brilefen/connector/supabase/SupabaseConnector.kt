// Stand-in for the sync library's Supabase connector: it keeps the client and the sync endpoint
// it is given and does no I/O, since the sync service can't be had here.
package com.brilefen.connector.supabase

import io.github.jan.supabase.SupabaseClient

class SupabaseConnector(
    val supabaseClient: SupabaseClient,
    val brileFenEndpoint: String,
)
