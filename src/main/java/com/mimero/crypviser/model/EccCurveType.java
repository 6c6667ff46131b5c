/*
 * Lists curve types, each with a fixed int code 0, 1 or 2 returned by getValue.
 */
package com.mimero.crypviser.model;

public enum EccCurveType
{
    EccPInvalid(0), EccP256r1(1), EccP384r1(2);
    private int _value;

    EccCurveType(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
