/*
 * Reply to a history request, holding the list of gold credits as HistoryItem entries.
 */
package org.talvalio.piratebay.api.request.response;

import java.util.List;

import org.talvalio.piratebay.api.request.response.history.HistoryItem;

public class HistoryResponse implements IResponse {
    /**
     * One HistoryItem for each credit in the reply's list.
     */
    private List<HistoryItem> historyItems;

    public List<HistoryItem> getHistoryItems() {
        return historyItems;
    }

    public void setHistoryItems(List<HistoryItem> historyItems) {
        this.historyItems = historyItems;
    }
}
