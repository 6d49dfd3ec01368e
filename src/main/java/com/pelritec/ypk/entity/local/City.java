package com.pelritec.ypk.entity.local;

import java.util.ArrayList;

/**
 * A city of a province; cid is its region code (the address's cCode). It may have no districts.
 * toString gives the name shown by the picker.
 */
public class City {
    private String cid = "";
    private String cityName = "";
    private ArrayList<District> districts = new ArrayList<>();

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public ArrayList<District> getDistricts() {
        return districts;
    }

    public void setDistricts(ArrayList<District> districts) {
        this.districts = districts;
    }

    @Override
    public String toString() {
        return cityName;
    }
}
