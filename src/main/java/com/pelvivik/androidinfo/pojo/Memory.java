package com.pelvivik.androidinfo.pojo;

/**
 * Formatted total, free and used sizes of one kind of memory. Unset sizes stay empty, so the rows
 * still render.
 */
public class Memory {
    private String total = "", free = "", used = "";

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }

    public String getUsed() {
        return used;
    }

    public void setUsed(String used) {
        this.used = used;
    }
}
