/*
 * Builds a chain of subscription processors and starts it. A Builder collects up to four optional
 * processors, plus the app context, an activity reference and a failed-or-auto-renew flag. build()
 * refuses to run while SubsBaseProcessor reports a request in progress. Otherwise it writes the
 * plan ID, balance and other values into SubsBaseProcessor's static state, initialises each
 * processor that was set and links them with setNextProcessor. The resulting SubsProcessor's
 * start() only hands the request to the validity processor at the head of that chain, so the rest
 * runs through the links made at build time.
 */
package com.mimero.crypviser.cvcore.subscription;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.Random;

import timber.log.Timber;

/**
 * Holds processors handed over by the Builder; the CVT bot processor is not kept here and is
 * reached only through the chain links.
 */
public class SubsProcessor {
    private ClientSideTokenValidationProcessor clientTokenValidationProcessor;
    private SubsBCAndTokenValidityProcessor bcValidityProcessor;
    private SubsUpdateBCKeysProcessor updateBCKeysProcessor;

    private SubsProcessor(SubsBCAndTokenValidityProcessor bcValidityProcessor,
                          ClientSideTokenValidationProcessor clientTokenValidationProcessor,
                          SubsUpdateBCKeysProcessor updateBCKeysProcessor) {
        this.bcValidityProcessor = bcValidityProcessor;
        this.clientTokenValidationProcessor = clientTokenValidationProcessor;
        this.updateBCKeysProcessor = updateBCKeysProcessor;
    }

    /**
     * Does nothing when no validity processor was set, because that processor is the only entry
     * point used to begin the chain.
     */
    public void start() {
        if (bcValidityProcessor != null) {
            bcValidityProcessor.processRequest();
        }
    }

    /**
     * Every setter returns the same Builder so calls can be chained, and any setter may be
     * skipped; an unset processor stays null and is simply left out of initialisation and linking.
     */
    public static class Builder{


        private SubsBCAndTokenValidityProcessor bcValidityProcessor;
        private ClientSideTokenValidationProcessor clientSideTokenValidationProcessor;
        private SubsCVTBotProcessor subsCVTBotProcessor;
        private SubsUpdateBCKeysProcessor updateBCKeysProcessor;
        private Context appContext;
        private boolean isFailedOrAutoRenewTransaction;
        private WeakReference<Activity> mActivity;
        /**
         * Drawn once when the Builder is created and registered with SubsBaseProcessor through
         * setRequestInProgress on each build.
         */
        private long currentRequestId = new Random().nextLong();

        public Builder() {}

        public Builder setBCValidityProcessor(SubsBCAndTokenValidityProcessor bcValidityProcessor) {
            this.bcValidityProcessor = bcValidityProcessor;
            return this;
        }

        public Builder setClientTokenValidationProcessor(ClientSideTokenValidationProcessor clientSideTokenValidationProcessor) {
            this.clientSideTokenValidationProcessor = clientSideTokenValidationProcessor;
            return this;
        }

        public Builder setCVTBotProcessor(SubsCVTBotProcessor subsCVTBotProcessor) {
            this.subsCVTBotProcessor = subsCVTBotProcessor;
            return this;
        }

        public Builder setBCKeysProcessor(SubsUpdateBCKeysProcessor updateBCKeysProcessor) {
            this.updateBCKeysProcessor = updateBCKeysProcessor;
            return this;
        }

        public Builder setAppContext(Context appContext) {
            this.appContext = appContext;
            return this;
        }

        public Builder anyFailedOrAutoRenewTransaction(boolean isFailedTransaction) {
            this.isFailedOrAutoRenewTransaction = isFailedTransaction;
            return this;
        }

        public Builder setActivityReference(WeakReference<Activity> mActivity) {
            this.mActivity = mActivity;
            return this;
        }

        /**
         * The shared static values are written before any processor is initialised or linked, and
         * isPurchaseViaCVT is read only after that, so the chain's shape depends on the
         * SubsBaseProcessor state at this point.
         */
        private void setupAllProcessors(int userSelectedPlanID, String bcBalance) {
            Timber.v("IAP_ setting up the processor");
            SubsBaseProcessor.setUserSelectedPlanID(userSelectedPlanID);
            SubsBaseProcessor.setContext(appContext);
            SubsBaseProcessor.setActivity(mActivity);
            SubsBaseProcessor.bcBalance = bcBalance;
            SubsBaseProcessor.isFailedOrAutoRenewTransaction = isFailedOrAutoRenewTransaction;
            SubsBaseProcessor.setRequestInProgress(currentRequestId);



            Timber.v("IAP_ initialize all processor");
            if (bcValidityProcessor != null) {
                bcValidityProcessor.initializeProcessor();
            }

            if (clientSideTokenValidationProcessor != null) {
                clientSideTokenValidationProcessor.initializeProcessor();
            }

            if (subsCVTBotProcessor != null) {
                subsCVTBotProcessor.initializeProcessor();
            }

            if (updateBCKeysProcessor != null) {
                updateBCKeysProcessor.initializeProcessor();
            }


            // Without a CVT purchase the chain is validity, then client token, then CVT bot, then
            // update keys; with one it is validity, then update keys. A null link ends the chain
            // early: with no client token processor, for example, the validity processor's next is
            // set to null and nothing after it is linked.
            Timber.v("IAP_ setting next processor");
            if (bcValidityProcessor != null) {
                if (!SubsBaseProcessor.isPurchaseViaCVT()) {
                    bcValidityProcessor.setNextProcessor(clientSideTokenValidationProcessor);
                    if (clientSideTokenValidationProcessor != null) {
                        clientSideTokenValidationProcessor.setNextProcessor(subsCVTBotProcessor);
                        if (subsCVTBotProcessor != null) {
                            subsCVTBotProcessor.setNextProcessor(updateBCKeysProcessor);
                        } else {
                            Timber.e("IAP_ subsCVTBot Processor is null can't start chain");
                        }
                    } else {
                        Timber.e("IAP_clientSideToken Processor is null can't start chain");
                    }
                } else {
                    if (updateBCKeysProcessor != null) {
                        bcValidityProcessor.setNextProcessor(updateBCKeysProcessor);
                    } else {
                        Timber.e("IAP_updateBCKeys Processor is null can't start chain");

                    }
                }

            } else {
                Timber.e("IAP_bcValidity Processor is null can't start chain");
            }


        }

        /**
         * Throws IllegalStateException without touching any processor when another request is
         * still marked in progress; otherwise it uses the given plan ID and balance as they are.
         */
        public SubsProcessor build(int userSelectedPlanID, String bcBalance)
                throws IllegalStateException {
            Timber.v("IAP_ build with prefetch value ++");
            if(SubsBaseProcessor.isAnyRequestInProgress()) {
                throw new IllegalStateException("A request is already in progress: "+SubsBaseProcessor.getRequestInProgress());

            }
            setupAllProcessors(userSelectedPlanID,bcBalance);
            return new SubsProcessor(bcValidityProcessor,
                    clientSideTokenValidationProcessor,
                    updateBCKeysProcessor);
        }
        /**
         * Takes the plan ID from SubsBaseProcessor and passes a null balance. When a previous
         * failed transaction is recorded it uses the user-selected plan; otherwise it uses the
         * active plan.
         */
        public SubsProcessor build() throws IllegalStateException{
            Timber.v("IAP_ build ++");
            if(SubsBaseProcessor.isAnyRequestInProgress()) {
                throw new IllegalStateException("A request is already in progress: "+SubsBaseProcessor.getRequestInProgress());

            }
            setupAllProcessors(SubsBaseProcessor.
                    getAnyPreviousFailedTransaction() ?
                    SubsBaseProcessor.getUserSelectedPlanID():SubsBaseProcessor.getActivePlanID(),null);
            return new SubsProcessor(bcValidityProcessor,
                                     clientSideTokenValidationProcessor,
                                     updateBCKeysProcessor);
        }
    }
}
