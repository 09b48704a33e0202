package com.evnotra.bpd.agusanqr;

/**
 * One row for the upload list (a pending person or log) or one employee from getEmployee, which
 * puts the swipeid in id and the name in data. The spinners show data.
 */
public class infomodel {
    private int id;
    private String name, data, origin, status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return data;
    }
}
