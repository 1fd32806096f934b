package com.bralelor.sangfor.model;

/**
 * The cpu object of VmDetails.
 */
public class Cpu {
    private String cores;
    public String getCores() {
        return cores;
    }
    public void setCores(String cores) {
        this.cores = cores;
    }
}
