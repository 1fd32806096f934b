package com.bralelor.sangfor.model;

/**
 * The data of PUT /v1/task: the progress of the task of those server_ids.
 */
public class VmSchedule {
    private String status;
    private String schedule;
    public String getStatus() {
        return status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getSchedule() {
        return schedule;
    }
    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }
}
