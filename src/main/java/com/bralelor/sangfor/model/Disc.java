package com.bralelor.sangfor.model;

/**
 * The disc object of VmDetails.
 */
public class Disc {
    private String size;
    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }
}
