/*
 * Request body that SangforProvider.getAssociatedUser serializes with fastjson and sends as a PUT
 * to /v1/servers/bind_users.
 */
package com.bralelor.sangfor.model.request;

public class AssociatedUserRequest {

    /**
     * rcid and vmid are primitive ints, so both always appear in the serialized body. The string
     * fields below are left out when null.
     */
    private int rcid;
    private int vmid;
    private String user_name;
    private String type;

    public int getRcid() {
        return rcid;
    }

    public void setRcid(int rcid) {
        this.rcid = rcid;
    }

    public int getVmid() {
        return vmid;
    }

    public void setVmid(int vmid) {
        this.vmid = vmid;
    }

    public String getUser_name() {
        return user_name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public AssociatedUserRequest(int rcid, int vmid, String user_name, String type) {
        this.rcid = rcid;
        this.vmid = vmid;
        this.user_name = user_name;
        this.type = type;
    }
}
