/*
 * One withdrawal row: a type and status string, an integer amount and a creation time.
 * getDateAsString formats that time for display.
 */
package org.talvalio.piratebay.api.request.response.withdrawals;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WithdrawalItem {
    private String type;
    private int amount;
    private Date createTimestamp;
    private String status;

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public Date getCreateTimestamp() {
        return createTimestamp;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Pattern: abbreviated month name, two-digit day, a comma with no space, the year, two spaces,
     * then a 12-hour clock with an AM/PM marker. A new SimpleDateFormat is built on every call,
     * using the default locale and time zone.
     */
    public String getDateAsString(){
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd,yyyy  hh:mm a");
        return sdf.format(getCreateTimestamp());
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setCreateTimestamp(Date createTimestamp) {
        this.createTimestamp = createTimestamp;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
