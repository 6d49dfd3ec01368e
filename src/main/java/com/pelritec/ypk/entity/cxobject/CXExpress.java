package com.pelritec.ypk.entity.cxobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An express shipment: the tracking number and the company that carries it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CXExpress extends CXObject {
    private String number = "";
    private ExpressCompany expressCompany = new ExpressCompany();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public ExpressCompany getExpressCompany() {
        return expressCompany;
    }

    public void setExpressCompany(ExpressCompany expressCompany) {
        this.expressCompany = expressCompany;
    }

    /**
     * key is the company code sent to the tracking query, name is shown to the user.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ExpressCompany extends CXObject {
        private String key = "";
        private String name = "";

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
