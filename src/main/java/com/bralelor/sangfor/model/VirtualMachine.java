/*
 * Holds the id and name of one VM in a desktop's list; getVmDetails takes that id.
 */
package com.bralelor.sangfor.model;

/**
 * A VM of the desktop list /v1/resource/servers.
 */
public class VirtualMachine {
    private String id;
    private String name;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
}
