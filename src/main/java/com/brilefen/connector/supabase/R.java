package com.brilefen.connector.supabase;

public final class R {
    private R() {}
}
