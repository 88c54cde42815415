// Stand-in for the TelemetryDeck analytics SDK (not served here): a plain replacement with the one member the
// app calls. Signals are only written to the log; nothing is sent anywhere.
package com.telemetrydeck.sdk

import android.util.Log

object TelemetryDeck {
    fun signal(signalName: String) {
        Log.d("TelemetryDeck", "signal: $signalName")
    }
}
