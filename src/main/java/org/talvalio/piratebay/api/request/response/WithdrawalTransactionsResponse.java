/*
 * Wraps the list of WithdrawalItem entries; DataProvider caches whole instances of it under one
 * key.
 */
package org.talvalio.piratebay.api.request.response;

import java.util.List;

import org.talvalio.piratebay.api.request.response.withdrawals.WithdrawalItem;

public class WithdrawalTransactionsResponse implements IResponse {
    /**
     * Null when the payload has no such key, so callers must guard before iterating.
     */
    private List<WithdrawalItem> withdrawalItemList;

    public List<WithdrawalItem> getWithdrawalItemList() {
        return withdrawalItemList;
    }

    public void setWithdrawalItemList(List<WithdrawalItem> withdrawalItemList) {
        this.withdrawalItemList = withdrawalItemList;
    }
}
