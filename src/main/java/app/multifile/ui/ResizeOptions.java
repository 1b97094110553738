/*
 * Batch settings read by processImage; maxSize limits the longer side, a negative value is a
 * percentage of the width, and 1000000 or more disables resizing.
 */
package app.multifile.ui;

import crop.CropSettings;

import java.io.File;

public final class ResizeOptions {
    public int quality;
    public int maxSize;
    public boolean onlyShrink;
    public int sharpenLevel;
    public boolean overwrite;
    public int outputFormat;
    public File outputDir;
    public String nameTemplate;
    public boolean cropEnabled;
    public CropSettings cropper;
    public File tempDir;
    public boolean keepExif;
}
