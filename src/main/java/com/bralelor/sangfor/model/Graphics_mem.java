package com.bralelor.sangfor.model;

/**
 * The graphics_mem object of VmDetails.
 */
public class Graphics_mem {
    private String size;
    public String getSize() {
        return size;
    }
    public void setSize(String size) {
        this.size = size;
    }
}
