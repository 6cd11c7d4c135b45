/*
 * Stand-in for Android-Image-Cropper's CropImageView (see CropImage): only the guideline setting
 * the app passes.
 */
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    public enum Guidelines {
        ON
    }
}
