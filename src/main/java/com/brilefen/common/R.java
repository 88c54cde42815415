package com.brilefen.common;

public final class R {
    private R() {}
}
