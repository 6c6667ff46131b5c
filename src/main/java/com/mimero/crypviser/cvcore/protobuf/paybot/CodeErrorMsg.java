/*
 * Defines four outcome codes with integer values 1 to 4 for the Wire protobuf runtime. ADAPTER
 * converts between these constants and their wire numbers, looking values up through fromValue.
 */
package com.mimero.crypviser.cvcore.protobuf.paybot;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum CodeErrorMsg implements WireEnum {

    //no errors have occurred
    SUCCESS(1),

    SERVER_ERR(2),

    CLIENT_ERR(3),

    TOKEN_ERR(4);

    public static final ProtoAdapter<CodeErrorMsg> ADAPTER = ProtoAdapter.newEnumAdapter(CodeErrorMsg.class);

    private final int value;

    private CodeErrorMsg(int value) {
        this.value = value;
    }

    /** Return the constant for {@code value} or null. */
    public static CodeErrorMsg fromValue(int value) {
        // Any number outside 1 to 4, including 0, yields null rather than an exception, so callers
        // must check for it.
        switch (value) {
        case 1: return SUCCESS;
        case 2: return SERVER_ERR;
        case 3: return CLIENT_ERR;
        case 4: return TOKEN_ERR;
        default: return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
