package com.bralelor.sangfor.model;

/**
 * A resource group of the data of /v1/resources_group.
 */
public class ResourceGroup {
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
