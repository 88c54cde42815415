/*
 * A two-case sealed outcome. Because T is declared out and Error is a Result<Nothing>, one Error
 * fits any Result<T>.
 */
package com.ixvebex.collections.core.common

/**
 * Outcome of a use case or repository call: either the data or the exception that stopped it.
 */
sealed class Result<out T> {
    data class Success<out T>(val data: T) : Result<T>()
    data class Error(val exception: Throwable) : Result<Nothing>()
}
