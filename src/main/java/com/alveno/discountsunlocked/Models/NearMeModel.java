package com.alveno.discountsunlocked.Models;

/**
 * A discount place of the near-me list, with its distance from the device as shown text.
 */
public class NearMeModel extends DiscountModel {

    /**
     * "--" marks an unknown distance.
     */
    private String distanceBetween = "--";
    private String parent;

    public String getDistanceBetween() {
        return distanceBetween;
    }

    public void setDistanceBetween(String distanceBetween) {
        this.distanceBetween = distanceBetween;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }
}
