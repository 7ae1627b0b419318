package com.dalbelio.qonversion;

public final class R {
    private R() { }
}
