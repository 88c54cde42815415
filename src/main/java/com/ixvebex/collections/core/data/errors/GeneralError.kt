/*
 * Sealed set of singleton error cases, each a Throwable so it can be thrown or wrapped in a Result
 * and matched exhaustively with when.
 */
package com.ixvebex.collections.core.data.errors

sealed class GeneralError : Throwable() {

    object NetworkError : GeneralError()

    object InvalidName : GeneralError()
    object UserNotAuthenticated : GeneralError()
    object FolderNotFound : GeneralError()
    object FolderNotEmpty : GeneralError()
    object FolderNameExists : GeneralError()
    object InvalidFolderMove : GeneralError()
}
