package com.brilefen.core;

public final class R {
    private R() {}
}
