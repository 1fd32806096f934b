/*
 * Holds the details of one virtual machine as read from the data object of the server-detail
 * reply. SangforProvider.getVmDetails builds it with fastjson, which fills each field through its
 * setter by matching the JSON key to the underscore-style property name. The class has only
 * accessors, with no checks and no defaults, so any key missing from the reply leaves its field
 * null. Nested parts are parsed into their own types the same way.
 */
package com.bralelor.sangfor.model;

public class VmDetails {
    /**
     * Every scalar field is a String, so numeric values sent by the server are held as text, for
     * example an id of 12 is read back as "12", and callers convert them themselves.
     */
    private String status;
    private String name;
    /**
     * area_id and area_name, like rc_id/rc_name and vtp_id/vtp_name below, carry an identifier and
     * its display text side by side. Renaming any of these properties breaks the key match with
     * the JSON.
     */
    private String area_name;
    private String area_id;
    private String relation_user;
    private String bind_policy_id;
    private String bind_policy_name;
    private String desc;
    private String bind_wsus;
    private String ip;
    private String ip_state;
    private String mac;
    private String rc_id;
    private String rc_name;
    private String vtp_id;
    private String vtp_name;
    /**
     * These four hold nested objects rather than strings. Each is parsed from the matching
     * sub-object of the reply and stays null when that key is absent.
     */
    private Cpu cpu;
    private Mem mem;
    private Disc disc;
    private String graphics_card_type;
    private Graphics_mem graphics_mem;
    private String agent_version;
    /**
     * Login time and result are kept as the raw strings from the server, and no date parsing
     * happens here.
     */
    private String last_login;
    private String last_result;
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getArea_name() {
        return area_name;
    }
    public void setArea_name(String area_name) {
        this.area_name = area_name;
    }
    public String getArea_id() {
        return area_id;
    }
    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }
    public String getRelation_user() {
        return relation_user;
    }
    public void setRelation_user(String relation_user) {
        this.relation_user = relation_user;
    }
    public String getBind_policy_id() {
        return bind_policy_id;
    }
    public void setBind_policy_id(String bind_policy_id) {
        this.bind_policy_id = bind_policy_id;
    }
    public String getBind_policy_name() {
        return bind_policy_name;
    }
    public void setBind_policy_name(String bind_policy_name) {
        this.bind_policy_name = bind_policy_name;
    }
    public String getDesc() {
        return desc;
    }
    public void setDesc(String desc) {
        this.desc = desc;
    }
    public String getBind_wsus() {
        return bind_wsus;
    }
    public void setBind_wsus(String bind_wsus) {
        this.bind_wsus = bind_wsus;
    }
    public String getIp() {
        return ip;
    }
    public void setIp(String ip) {
        this.ip = ip;
    }
    public String getIp_state() {
        return ip_state;
    }
    public void setIp_state(String ip_state) {
        this.ip_state = ip_state;
    }
    public String getMac() {
        return mac;
    }
    public void setMac(String mac) {
        this.mac = mac;
    }
    public String getRc_id() {
        return rc_id;
    }
    public void setRc_id(String rc_id) {
        this.rc_id = rc_id;
    }
    public String getRc_name() {
        return rc_name;
    }
    public void setRc_name(String rc_name) {
        this.rc_name = rc_name;
    }
    public String getVtp_id() {
        return vtp_id;
    }
    public void setVtp_id(String vtp_id) {
        this.vtp_id = vtp_id;
    }
    public String getVtp_name() {
        return vtp_name;
    }
    public void setVtp_name(String vtp_name) {
        this.vtp_name = vtp_name;
    }
    public Cpu getCpu() {
        return cpu;
    }
    public void setCpu(Cpu cpu) {
        this.cpu = cpu;
    }
    public Mem getMem() {
        return mem;
    }
    public void setMem(Mem mem) {
        this.mem = mem;
    }
    public Disc getDisc() {
        return disc;
    }
    public void setDisc(Disc disc) {
        this.disc = disc;
    }
    public String getGraphics_card_type() {
        return graphics_card_type;
    }
    public void setGraphics_card_type(String graphics_card_type) {
        this.graphics_card_type = graphics_card_type;
    }
    public Graphics_mem getGraphics_mem() {
        return graphics_mem;
    }
    public void setGraphics_mem(Graphics_mem graphics_mem) {
        this.graphics_mem = graphics_mem;
    }
    public String getAgent_version() {
        return agent_version;
    }
    public void setAgent_version(String agent_version) {
        this.agent_version = agent_version;
    }
    public String getLast_login() {
        return last_login;
    }
    public void setLast_login(String last_login) {
        this.last_login = last_login;
    }
    public String getLast_result() {
        return last_result;
    }
    public void setLast_result(String last_result) {
        this.last_result = last_result;
    }
}
