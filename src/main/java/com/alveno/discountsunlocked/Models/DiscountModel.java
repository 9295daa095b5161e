/*
 * Plain holder of one discount place's text fields, filled through setters and read through
 * getters with no checks. Every field is a String and stays null until it is set. NearMeModel
 * extends it with a distance.
 */
package com.alveno.discountsunlocked.Models;

/**
 * One discount place, as JsonParser reads it from a content page and the lists show it.
 */
public class DiscountModel {

    /**
     * The place's display name, which the list and details screens show as the title.
     */
    private String name;
    private String imageUrl;
    private String location;
    private String type;
    private String bonus;
    /**
     * Latitude and longitude are kept as the text they arrive in; nothing here checks that they
     * parse as numbers or that both are present.
     */
    private String coorLat;
    private String coorLng;
    private String phone;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * May be null when the place has no image; callers must handle that case.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBonus() {
        return bonus;
    }

    public void setBonus(String bonus) {
        this.bonus = bonus;
    }

    public String getCoorLat() {
        return coorLat;
    }

    public void setCoorLat(String coorLat) {
        this.coorLat = coorLat;
    }

    public String getCoorLng() {
        return coorLng;
    }

    public void setCoorLng(String coorLng) {
        this.coorLng = coorLng;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
