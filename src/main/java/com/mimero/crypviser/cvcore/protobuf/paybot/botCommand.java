/*
 * Defines the three bot commands with wire numbers 0 to 2, so pay is the zero value. ADAPTER
 * converts constants to and from these numbers through fromValue.
 */
package com.mimero.crypviser.cvcore.protobuf.paybot;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

public enum botCommand implements WireEnum {

    pay(0),
    addpay(1),
    lottery(2);

    public static final ProtoAdapter<botCommand> ADAPTER = ProtoAdapter.newEnumAdapter(botCommand.class);

    private final int value;

    private botCommand(int value) {
        this.value = value;
    }

    /** Return the constant for {@code value} or null. */
    public static botCommand fromValue(int value) {
        // Unmatched numbers return null, which the Wire enum adapter turns into an
        // EnumConstantNotFoundException during decoding.
        switch (value) {
        case 0: return pay;
        case 1: return addpay;
        case 2: return lottery;
        default: return null;
        }
    }

    @Override
    public int getValue() {
        return value;
    }
}
