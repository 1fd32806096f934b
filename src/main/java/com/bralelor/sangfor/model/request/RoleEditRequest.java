/*
 * Request body for SangforProvider.editRole, serialized with fastjson and sent as a PUT to
 * /v1/roles/{roleId}. It has only the default constructor, so callers fill it through setters.
 */
package com.bralelor.sangfor.model.request;

public class RoleEditRequest {

    private String name;
    private String desc;
    /**
     * area_id and enable are primitive ints, so if never set they are sent as 0 rather than
     * omitted. Unset strings are left out of the JSON.
     */
    private int area_id;
    private String relation_uids;
    private int enable;
    private String rc_ids;

    public void setName(String name) {
        this.name = name;
    }
    public String getName() {
        return name;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getDesc() {
        return desc;
    }

    public void setArea_id(int area_id) {
        this.area_id = area_id;
    }
    public int getArea_id() {
        return area_id;
    }

    public void setRelation_uids(String relation_uids) {
        this.relation_uids = relation_uids;
    }
    public String getRelation_uids() {
        return relation_uids;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
    public int getEnable() {
        return enable;
    }

    public void setRc_ids(String rc_ids) {
        this.rc_ids = rc_ids;
    }
    public String getRc_ids() {
        return rc_ids;
    }

}
