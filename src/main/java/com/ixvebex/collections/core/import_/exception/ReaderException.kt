/*
 * Gives each failure to read an import file its own subclass, with a fixed message built from the
 * extension or format passed in.
 */
package com.ixvebex.collections.core.import_.exception

sealed class ReaderException(message: String) : Exception(message) {

    class UnsupportedFormat(
        extension: String,
    ) : ReaderException("Unsupported file format: $extension")

    class InvalidFormat(
        format: String,
    ) : ReaderException("Invalid or corrupted file format: $format")

    /**
     * Takes no arguments, so its message never varies.
     */
    class EmptySheet : ReaderException(
        message = "Sheet is empty or has no data",
    )

    class NoHeaderRow() : ReaderException("No header row detected")
}
