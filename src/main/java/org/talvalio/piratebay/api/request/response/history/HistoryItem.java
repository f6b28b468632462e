/*
 * One entry of the gold history reply, filled through its setters.
 */
package org.talvalio.piratebay.api.request.response.history;

import java.util.Date;

/**
 * One credit of gold. amount comes as text; gate names where it came from.
 */
public class HistoryItem {
    /**
     * id is a primitive and reads 0 when the entry lacks it.
     */
    private int id;
    private String title;
    /**
     * Kept as text, so whatever number format the server sends passes through without being
     * parsed.
     */
    private String amount;
    private String gate;
    /**
     * A java.util.Date, so turning the reply's value into a date is left to whatever fills this
     * bean.
     */
    private Date date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getGate() {
        return gate;
    }

    public void setGate(String gate) {
        this.gate = gate;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
