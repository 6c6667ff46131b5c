/*
 * Holds a plan number and a balance string, set only in the constructor and read back through
 * getters.
 */
package com.mimero.crypviser.cvcore.subscription;

public class CVTDetails {

    private int planID;

    private String balance;

    public CVTDetails(int planID, String balance) {
        this.planID = planID;
        this.balance = balance;
    }

    public int getPlanID() {
        return planID;
    }

    public String getBalance() {
        return balance;
    }
}
