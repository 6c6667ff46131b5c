/*
 * Contract for one link in a chain of subscription processors: each link is given the next link,
 * and outcomes are reported as SubsResult codes.
 */
package com.mimero.crypviser.cvcore.subscription;

public interface ISubsProcessor {
    void processRequest();

    void setNextProcessor(ISubsProcessor next);

    void initializeProcessor();

    interface ISubsResultProtocol {
        void onSubsResult(SubsResult result);
    }

    /**
     * Each outcome code carries a distinct number. isSuccess compares against subsOK's 0, so every
     * other constant counts as a failure.
     */
    enum SubsResult {

        subsFailed(-1L),
        subsOK(0L),
        subsChainSetupError(1L),
        subsPlansMismatch(2L),
        subsTokenNotVerifiedClientSide(3L),
        subsBotCVTRechargeFailed(4L),
        subsInsufficientCVTBalance(5L),
        subsBCError(6L),
        subsPlayStoreError(7L),
        subsTokenNotVerifiedServerSide(8L),
        subsAlreadySubscribe(9L),
        subsPlansChange(10L),
        subsCannotExceed365days(11L),
        subsUserCancelled(12L),
        subsNoToken(13L),
        subsBackEndError(14L),
        subsAlreadySubscribeViaIAP(15L),
        subsAlreadySubscribeViaCVT(16L),
        subsAlreadySubscribeActivePlan(17L);


        private long value;

        SubsResult(long value) {
            this.value = value;
        }

        long getValue() {
            return value;
        }

        boolean isSuccess() {
            return this.value == subsOK.getValue();
        }
    }
}
