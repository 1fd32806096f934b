/*
 * Holds a user's id and name; the binding test sends the name, not the id, in
 * AssociatedUserRequest.
 */
package com.bralelor.sangfor.model;

/**
 * A user of /v1/users.
 */
public class UserDetails {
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
