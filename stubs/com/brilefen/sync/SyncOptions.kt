// Stand-in for the sync library's connection options: a plain holder, since the sync service
// can't be had here.
package com.brilefen.sync

class SyncOptions(val useNewClient: Boolean)
