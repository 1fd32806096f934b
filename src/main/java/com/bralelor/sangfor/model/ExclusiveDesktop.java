/*
 * Holds the id and name of one desktop pool; that id is what getVirtualMachineByResourceId and
 * getExclusiveDesktopDetails take.
 */
package com.bralelor.sangfor.model;

/**
 * An exclusive desktop pool of /v1/resources/list/{group_id} and /v1/resources/{resource_id}.
 */
public class ExclusiveDesktop {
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
