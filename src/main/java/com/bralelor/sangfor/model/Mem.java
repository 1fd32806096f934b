package com.bralelor.sangfor.model;

/**
 * The mem object of VmDetails.
 */
public class Mem {
    private String size;
    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }
}
