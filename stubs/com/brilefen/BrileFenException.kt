// Stand-in for the sync library's exception type: raised for a failed SQL statement and for a
// get that finds no row. The library itself can't be had here.
package com.brilefen

class BrileFenException(message: String?, cause: Throwable? = null) : Exception(message, cause)
