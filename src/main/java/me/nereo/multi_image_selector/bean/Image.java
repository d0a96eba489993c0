package me.nereo.multi_image_selector.bean;

/**
 * A picture on the device, by its file path.
 */
public class Image {
    public String path;
}
