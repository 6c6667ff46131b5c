package com.mimero.crypviser.csmp;

public final class R {
    private R() {
    }
}
