/*
 * Withdrawal request with type, account and amount params. treasures has no setter and is always
 * sent as true, while an unset type or account is null and left out of the JSON.
 */
package org.talvalio.piratebay.api.model;

public class StartWithdrawalRequest extends BaseRequest {

    public StartWithdrawalRequest() {
        super();
        this.method = "startWithdrawal";
        this.params = new Params();

    }

    private final Params params;

    public void setType(String type) {
        this.params.type = type;
    }

    public void setAccount(String account) {
        this.params.account = account;
    }

    public void setAmount(int amount) {
        this.params.amount = amount;
    }


    private class Params extends NullParams {
        private String type;
        private String account;
        private int amount;
        private Boolean treasures = true;
    }
}
