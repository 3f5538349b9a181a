/*
 * Mutable holder for one device snapshot, filled through setters and with no getters. Screen width
 * and height are ints; every other field, including latitude and longitude, is a string. Any field
 * whose setter is never called stays null, or 0 for the screen sizes.
 */
package com.miririx.nkdatasdk.entity;

/**
 * The device info every report carries as device_info.
 */
public class NKDeviceBase {
    private String device_id;
    private String device_model;
    private String extra;
    private String ip;
    private String latitude;
    private String longitude;
    private String os;
    private String os_version;
    private int screen_width;
    private int screen_height;

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }

    public void setScreen_width(int screen_width) {
        this.screen_width = screen_width;
    }

    public void setScreen_height(int screen_height) {
        this.screen_height = screen_height;
    }
}
