package com.lanvevan.tracker.dto;

import android.graphics.Bitmap;

/**
 * A map marker icon and the anchor point (fractions of its size) of the device icon in it.
 */
public class DeviceNameBitmapDto {
    private Bitmap bitmap;
    /**
     * Fractions of the bitmap's width and height. For example, 0.5 and 0 is the centre of the top
     * edge.
     */
    private float infoWindowAnchorX;
    private float infoWindowAnchorY;

    /**
     * There are no setters, so the values given here hold for the object's whole life.
     */
    public DeviceNameBitmapDto(Bitmap bitmap, float infoWindowAnchorX, float infoWindowAnchorY) {
        this.bitmap = bitmap;
        this.infoWindowAnchorX = infoWindowAnchorX;
        this.infoWindowAnchorY = infoWindowAnchorY;
    }

    public Bitmap getBitmap() { return bitmap; }
    public float getInfoWindowAnchorX() { return infoWindowAnchorX; }
    public float getInfoWindowAnchorY() { return infoWindowAnchorY; }
}
