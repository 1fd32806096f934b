package com.bralelor.sangfor.model.request;

/**
 * The power actions of /v1/servers/action, written on the wire by name.
 */
public enum Action {
    start,
    shutdown,
    reboot
}
