// Stand-in for the PictureSelector library (served only for AndroidX): media kinds (only images are picked).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}
