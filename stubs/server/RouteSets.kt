// Part of the Supabase stand-in server (see StandInServer.kt): every route set it starts with. To add routes
// (an RPC, a storage bucket, a lookup API), write an object implementing Routes in its own file here and list it.
package server

val ROUTE_SETS: List<Routes> = listOf(
    AuthRoutes,
    TeamRoutes,
    BarcodeLookupRoutes,
    StorageRoutes,
    SyncRoutes,
)
