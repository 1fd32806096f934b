/*
 * Holds one role read from the controller, every field as a string, under the same keys that
 * RoleEditRequest sends, so a role that was read can be copied field by field into an edit.
 */
package com.bralelor.sangfor.model;

/**
 * A role of /v1/roles, with the keys of RoleEditRequest.
 */
public class RoleDetails {
    private String id;
    private String name;
    private String desc;
    /**
     * Kept as a string, but the edit test parses it with Integer.parseInt for RoleEditRequest, so
     * a non-numeric value throws NumberFormatException there.
     */
    private String area_id;
    private String relation_uids;
    /**
     * Parsed with Integer.parseInt for the edit, like area_id.
     */
    private String enable;
    /**
     * Comma-joined desktop ids; the edit test grants one more desktop by appending ",21".
     */
    private String rc_ids;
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
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getArea_id() {
        return area_id;
    }
    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }
    public String getRelation_uids() {
        return relation_uids;
    }
    public void setRelation_uids(String relation_uids) {
        this.relation_uids = relation_uids;
    }
    public String getEnable() {
        return enable;
    }
    public void setEnable(String enable) {
        this.enable = enable;
    }
    public String getRc_ids() {
        return rc_ids;
    }
    public void setRc_ids(String rc_ids) {
        this.rc_ids = rc_ids;
    }
}
