package org.talvalio.piratebay.api.request.response.user;

/**
 * How many pirates of one library id a user or target owns.
 */
public class ResponsePirate {
    private int id;
    private int amount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
