package com.evvarel.client.bean;

/**
 * A city of the city list; city_name holds the JSON key name.
 */
public class CityBean {
    private String city_name;
    /**
     * citycode is a String, so any leading zeros in a code are kept.
     */
    private String citycode;

    public String getCity_name() {
        return city_name;
    }
    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }
    public String getCitycode() {
        return citycode;
    }
    public void setCitycode(String citycode) {
        this.citycode = citycode;
    }
}
