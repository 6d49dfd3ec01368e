package com.pelritec.ypk.entity.local;

import java.util.ArrayList;

/**
 * A province of the region picker; pid is its region code (the address's pCode). toString gives
 * the name shown by the picker.
 */
public class Province {
    private String pid = "";
    private String name = "";
    private ArrayList<City> cities = new ArrayList<>();

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }

    @Override
    public String toString() {
        return name;
    }
}
