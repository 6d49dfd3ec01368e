package com.pelritec.ypk.entity.local;

/**
 * A district of a city; id is its region code (the address's dCode). toString gives the name
 * shown by the picker.
 */
public class District {
    private String id = "";
    private String districtName = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    @Override
    public String toString() {
        return districtName;
    }
}
