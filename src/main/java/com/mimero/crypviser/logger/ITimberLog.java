/*
 * Declares a single no-argument init() method with no result.
 */
package com.mimero.crypviser.logger;

public interface ITimberLog
{
    void init();
}
