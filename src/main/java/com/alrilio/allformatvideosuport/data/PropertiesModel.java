package com.alrilio.allformatvideosuport.data;

import lombok.Getter;
import lombok.Setter;

/**
 * The texts shown in a file's properties dialog.
 */
@Getter
@Setter
public class PropertiesModel {

    /**
     * Already formatted texts; the dialog prints them unchanged, and a null as "null".
     */
    private String fileName, location, duration, size, resolution;
}
