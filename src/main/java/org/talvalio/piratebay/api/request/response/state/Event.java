/*
 * One event queued for the user; MainActivity uses type as a translation key in its snackbar.
 */
package org.talvalio.piratebay.api.request.response.state;

public class Event {
    private int id;
    private String type;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
