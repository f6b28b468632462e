/*
 * Holds the reply to one state poll as a bean filled through its setters.
 */
package org.talvalio.piratebay.api.request.response;

import java.util.List;

import org.talvalio.piratebay.api.request.response.state.Event;

/**
 * Payload of the state reply: the events queued for the user, money and the video count.
 */
public class StateResponse implements IResponse {
    private List<Event> events;
    /**
     * money and availableVideoCount are boxed, so a value the reply leaves out stays null rather
     * than 0, and readers must check for null before unboxing.
     */
    private Integer money;
    private Integer availableVideoCount;

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public Integer getMoney() {
        return money;
    }

    public void setMoney(Integer money) {
        this.money = money;
    }

    public Integer getAvailableVideoCount() {
        return availableVideoCount;
    }

    public void setAvailableVideoCount(Integer availableVideoCount) {
        this.availableVideoCount = availableVideoCount;
    }
}
