/*
 * Holds a storage's id and name; getStorageLocation lists these per template, and the id becomes
 * VmCreateRequest.storage_id.
 */
package com.bralelor.sangfor.model;

/**
 * A storage of /v1/storages.
 */
public class StoragesDetails {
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
