/*
 * Holds a run position's id and name; getRunDetails lists these per template, and the id becomes
 * VmCreateRequest.run_id.
 */
package com.bralelor.sangfor.model;

/**
 * A run position of /v1/run_position.
 */
public class RunDetails {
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
