package com.mimero.crypviser.data;

/**
 * One coin row of the wallet: name, description and amount, all kept as display text.
 */
public class WalletExchangeModel {

    private String coinName;
    private String coinDesc;
    private String amount;

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCoinDesc() {
        return coinDesc;
    }

    public void setCoinDesc(String coinDesc) {
        this.coinDesc = coinDesc;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
