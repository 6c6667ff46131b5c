/*
 * Callback that receives the health-check outcome from RequestErrorServer on the main thread.
 */
package com.mimero.crypviser.cvcore.xmpp.requests.impl;

import com.mimero.crypviser.cvcore.xmpp.requests.RequestErrorResult;

public interface IRequestErrorServer {

    void onShowServerErrorMessage(RequestErrorResult result);
}
