package com.pelmebex.common.widget.imagepicker.bean;

import java.io.Serializable;

/**
 * An image picked from the device: its file path, name and size.
 */
public class ImageItem implements Serializable {

    public String name;
    public String path;
    public long size;
}
