package com.kbeanie.multipicker.api.entity;

/** Stand-in for the image picker's result: a picked image as a file of its own. */
public class ChosenImage {
    private final String originalPath;

    public ChosenImage(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
