/*
 * Exception subclass with no message or cause, so callers recognise it by type.
 */
package com.ixvebex.collections.core.data.repositories

class UserCancelledException : Exception()
