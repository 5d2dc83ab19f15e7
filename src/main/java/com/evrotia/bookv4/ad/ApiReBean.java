package com.evrotia.bookv4.ad;

/**
 * The server's ad config for one place: the network type ("jrtt", "gdp", "bd", "hx", "wm", "mt",
 * or "failure" for none) and the ids reported back with its events.
 */
public class ApiReBean {
    public String type;
    public String info_id;
    public String slot_id;
}
