/*
 * Two numberings of the plans: planID runs from 2 to 5 and is used by InAppPurchaseHelper's
 * lookups, while planIndex is one lower for each plan, and PREMIUM_ACCOUNT is 0 in both.
 */
package com.mimero.crypviser.cvcore.subscription;

public class InAppPurchasePlansEnum {
    public enum planID {
        MONTHLY_SUBS(2),
        QUARTERLY_SUBS(3),
        HALF_YEARLY_SUBS(4),
        YEARLY_SUBS(5),
        PREMIUM_ACCOUNT(0);

        private Integer value;

        planID(Integer val) {
            this.value = val;
        }

        public Integer toInt() {
            return this.value;
        }
    }

    public enum planIndex {

        MONTHLY_SUBS(1),
        QUARTERLY_SUBS(2),
        HALF_YEARLY_SUBS(3),
        YEARLY_SUBS(4),
        PREMIUM_ACCOUNT(0);

        private Integer value;

        planIndex(Integer val) {
            this.value = val;
        }

        public Integer toInt() {
            return this.value;
        }
    }
}
