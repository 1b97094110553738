/*
 * Resizes a batch of images one at a time and keeps the running totals. processImage takes one
 * queued image through decodeImage, optional crop, resize, EXIF rotation, sharpening, naming and
 * saving, adds its Uri to savedUris and its byte sizes to the totals, and returns null on success
 * or a ProcessResult describing the failure. ResizeTask drives it from its queue, and
 * updateProgressDialog shows progress on the host controller's dialog, computed from doneCount and
 * the remaining pending items.
 */
package app.multifile.ui;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import files.ImageSource;

import com.pelnolin.imagelib.java.ILvImage;

import crop.CropSettings;
import data.DecodeResult;
import exif.ExifData;
import files.FileUris;
import imaging.ImageDataException;
import imaging.ImageFormatException;
import exif.ExifCopier;
import actions.DelayedAction;
import support.TextUtil;
import util.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.regex.Matcher;

public final class ResizeJob {
    public int sampleSize;
    public BatchController host;
    public ContentResolver resolver;
    public ResizeOptions options;
    public LinkedList pending;
    public ArrayList savedUris;
    public ArrayList failures;
    public NameTokens nameTokens;
    public BatchFinishedAction onFinished;
    public boolean running;
    public int doneCount;
    public int bytesBefore;
    public int bytesAfter;

    public static ProcessResult processImage(ResizeJob job, ContentResolver resolver, PendingImage item, int ordinal, ResizeOptions options, int sampleLimit, DelayedAction actionFactory) {
        BatchController host = job.host;
        Uri itemUri = item.uri;
        ImageSource sourceInfo = ImageSource.resolve(resolver, options.tempDir, itemUri, null);
        String sourceFilePath = sourceInfo.file.getAbsolutePath();
        String displayName = sourceInfo.name;
        // An empty or missing display name falls back to the resolved file's name.
        if (displayName == null || displayName.isEmpty()) {
            displayName = sourceInfo.file.getName();
        }

        // Everything before the last dot becomes the title, so "a.b.jpeg" gives "a.b"; a name
        // without a dot is used whole.
        int posDot = displayName.lastIndexOf(".");
        String outputTitle;
        if (-1 != posDot) {
            outputTitle = displayName.substring(0, posDot);
        } else {
            outputTitle = displayName;
        }

        // PNG is the default output extension; it is replaced by extension below unless PNG output
        // is chosen.
        String outputExtension = ".png";
        String extension;
        boolean isPng;
        if (-1 != posDot) {
            String sourceExtension = displayName.substring(posDot, displayName.length());
            // Extension checks are case sensitive: ".JPG" fails both the .png and .jpg tests and
            // reaches the MIME lookup, which picks ".png" for image/png and ".jpg" for any other
            // type. Known extensions, or an unknown one with no MIME type, keep the source
            // extension and strip it from the name.
            if (!sourceExtension.trim().endsWith(".png")) {
                String trimmed = sourceExtension.trim();
                extension = ".jpg";
                String mimeType;
                if (!trimmed.endsWith(".jpg") && !sourceExtension.trim().endsWith(".jpeg")
                        && (mimeType = resolver.getType(itemUri)) != null && !mimeType.isEmpty()) {
                    isPng = "image/png".equals(mimeType);
                    if (isPng) {
                        extension = ".png";
                    }
                } else {
                    extension = sourceExtension;
                    displayName = outputTitle;
                    isPng = false;
                }
            } else {
                extension = sourceExtension;
                displayName = outputTitle;
                isPng = false;
            }
        } else {
            displayName = outputTitle;
            extension = "";
            isPng = false;
        }

        // A .png or .PNG source name marks the image as PNG regardless of the branch above, which
        // matters when outputFormat is 0.
        String rawName = sourceInfo.name;
        if (rawName.endsWith(".png") || rawName.endsWith(".PNG")) {
            isPng = true;
        }

        if ((sourceFilePath != null) && sourceFilePath.length() > 0) {
            DecodeResult decoded = null;
            try {
                // Opening and closing a descriptor checks the Uri is readable; an IOException
                // skips decoding and the image is reported as not loadable.
                resolver.openFileDescriptor(itemUri, "r").close();
                decoded = decodeImage(resolver, sourceInfo, sampleLimit, options.keepExif, actionFactory);
            } catch (IOException ignore) {
                // do nothing
            }

            try {
                File fileCandidate = new File(sourceFilePath);
                if (fileCandidate.isFile()) {
                    // Only the size of an existing regular file is added.
                    job.bytesBefore = (int) (job.bytesBefore + fileCandidate.length());
                }
            } catch (Exception ignore) {
                // do nothing
            }

            ProcessResult result;
            if (decoded != null) {
                ILvImage lvImage = (ILvImage) decoded.image;
                if (lvImage != null) {
                    CropSettings cropper = options.cropper;
                    // Cropping runs only when a cropper is set and enabled; a null crop ends this
                    // image with errorCode 4.
                    if (cropper != null && options.cropEnabled) {
                        lvImage = cropper.crop(lvImage);
                        if (lvImage == null) {
                            result = new ProcessResult();
                            result.path = sourceFilePath;
                            result.message = "cant't crop file.";
                            result.status = -1;
                            result.errorCode = 4;
                            return result;
                        }
                    }

                    int targetWidth = options.maxSize;
                    // A maxSize of 1000000 or more skips resizing entirely.
                    if (targetWidth < 1000000) {
                        boolean onlyShrink = options.onlyShrink;
                        resize: {
                            int targetHeight;
                            if (targetWidth < 0) {
                                // negative size is a percentage of the width
                                if (-100 == targetWidth) {
                                    break resize;
                                }
                                // For example -50 on a 4000x3000 image gives 2000 wide and 3000 /
                                // 4000 * 2000 = 1500 high; -100 means full size and skips the
                                // step.
                                targetWidth = lvImage.width() * -targetWidth / 100;
                                targetHeight = (int) ((float) lvImage.height() / lvImage.width() * targetWidth);
                            } else {
                                // With onlyShrink an image smaller than the limit in both
                                // dimensions is left as is.
                                if (onlyShrink && lvImage.width() < targetWidth && lvImage.height() < targetWidth) {
                                    break resize;
                                }
                                // maxSize bounds the longer side: a 3000x4000 portrait with limit
                                // 1000 becomes 750x1000, a 4000x3000 landscape 1000x750; a square
                                // takes the portrait branch.
                                if (lvImage.width() <= lvImage.height()) {
                                    int scaledWidth = (int) ((float) lvImage.width() / lvImage.height() * targetWidth);
                                    targetHeight = targetWidth;
                                    targetWidth = scaledWidth;
                                } else {
                                    targetHeight = (int) ((float) lvImage.height() / lvImage.width() * targetWidth);
                                }
                            }

                            // enlarge is 1 when either target dimension exceeds the source.
                            int enlarge = targetWidth <= lvImage.width() && targetHeight <= lvImage.height() ? 0 : 1;
                            // scaleDown is used only when the source is at least twice the target
                            // in both dimensions; other cases, including enlargement, use
                            // scaleWithOptions.
                            if (lvImage.width() >= targetWidth * 2 && lvImage.height() >= targetHeight * 2) {
                                lvImage = lvImage.scaleDown(targetWidth, targetHeight, actionFactory);
                            } else {
                                lvImage = lvImage.scaleWithOptions(targetWidth, targetHeight, enlarge, actionFactory);
                            }
                        }

                        ILvImage decodedImage = (ILvImage) decoded.image;
                        // The decoded image is released only if crop or scaling produced a new
                        // image, so lvImage itself stays usable.
                        if (decodedImage != lvImage) {
                            decodedImage.release(actionFactory);
                        }
                    }

                    int rotation = decoded.rotation;
                    // Rotation comes from decodeImage; values other than 90, 180 and 270 leave the
                    // image unrotated. Each step releases the image it replaces.
                    if (rotation != 0) {
                        ILvImage rotatedImage;
                        if (90 == rotation) {
                            rotatedImage = lvImage.rotated90(actionFactory);
                            lvImage.release(actionFactory);
                            lvImage = rotatedImage;
                        } else if (180 == rotation) {
                            rotatedImage = lvImage.rotated180(actionFactory);
                            lvImage.release(actionFactory);
                            lvImage = rotatedImage;
                        } else if (270 == rotation) {
                            rotatedImage = lvImage.rotated270(actionFactory);
                            lvImage.release(actionFactory);
                            lvImage = rotatedImage;
                        }
                    }

                    int sharpenLevel = options.sharpenLevel;
                    if (sharpenLevel != 0) {
                        // sharpenLevel maps to a sharpen amount: 1 to 40, 2 to 70, 3 to 140, any
                        // other nonzero value to 1.
                        lvImage.sharpen(5, sharpenLevel != 1 ? sharpenLevel != 2 ? sharpenLevel != 3 ? 1 : 140 : 70 : 40);
                    }

                    int outputFormat = options.outputFormat;
                    // outputFormat 1 always writes PNG, 0 writes PNG only for PNG sources, and any
                    // other value writes JPEG with the source-derived extension.
                    boolean usePng = !(1 != outputFormat && (outputFormat != 0 || !isPng));
                    if (!usePng) {
                        outputExtension = extension;
                    }

                    NameTokens nameTokens = job.nameTokens;
                    // Tokens in the template are replaced by the ordinal, padded to three or two
                    // digits or plain, and by the display name; ordinal 7 gives 007, 07 and 7.
                    // quoteReplacement keeps $ and \ in file names literal.
                    String outputName = options.nameTemplate
                            .replaceAll(nameTokens.threeDigitNumber.pattern, String.format("%03d", Integer.valueOf(ordinal)))
                            .replaceAll(nameTokens.twoDigitNumber.pattern, String.format("%02d", Integer.valueOf(ordinal)))
                            .replaceAll(nameTokens.number.pattern, String.valueOf(ordinal))
                            .replaceAll(nameTokens.fileName.pattern, Matcher.quoteReplacement(displayName));

                    File outputFile = new File(options.outputDir, TextUtil.join(outputName, outputExtension));
                    int copyIndex = 0;
                    // Without overwrite, an existing name is retried as name(1), name(2) and so on
                    // until a free file is found.
                    for (; !options.overwrite && outputFile.exists();
                         outputFile = new File(options.outputDir, outputName + "(" + copyIndex + ")" + outputExtension)) {
                        copyIndex++;
                    }

                    String outputFileName = outputFile.getName();
                    File outDir = options.outputDir;
                    int imageQuality = options.quality;
                    ExifData exifInfo = (ExifData) decoded.exif;
                    if (!outDir.exists()) {
                        outDir.mkdirs();
                    }

                    String savedPath;
                    try {
                        File outputFileCandidate = new File(outDir, outputFileName);
                        Context appContext = host.activity.getApplicationContext();
                        Bitmap.CompressFormat format;
                        if (usePng) {
                            format = Bitmap.CompressFormat.PNG;
                        } else {
                            format = Bitmap.CompressFormat.JPEG;
                        }
                        boolean saved = AppUtils.saveImage(appContext, resolver, outputFileCandidate, lvImage, format, imageQuality);
                        // EXIF is copied only onto JPEG output, after a successful save, when
                        // keepExif is set and decodeImage found EXIF data.
                        if (saved && !usePng && job.options.keepExif && exifInfo != null) {
                            ExifCopier.copy(host.activity.getApplicationContext(), exifInfo, outputFileCandidate, ExifCopier.allTags, null);
                        }
                        if (saved) {
                            // Successful saves are passed to the media scanner; a failed save or
                            // any exception leaves savedPath empty, which becomes the can't save
                            // result.
                            MediaScannerConnection.scanFile(host.activity, new String[]{outputFileCandidate.getAbsolutePath()}, null, null);
                            savedPath = outputFileCandidate.getPath();
                        } else {
                            savedPath = "";
                        }
                    } catch (Exception ignore) {
                        savedPath = "";
                    }

                    // The final image is released before the result is reported, whether or not
                    // saving worked.
                    lvImage.release(actionFactory);
                    if (savedPath != null && savedPath.length() != 0) {
                        Uri linkedUri;
                        try {
                            // If FileUris fails, a plain file Uri is stored instead.
                            linkedUri = FileUris.getUri(host.activity, new File(savedPath));
                        } catch (Exception ignore) {
                            linkedUri = Uri.fromFile(new File(savedPath));
                        }

                        job.savedUris.add(linkedUri);
                        try {
                            File finalFile = new File(savedPath);
                            if (finalFile.isFile()) {
                                job.bytesAfter = (int) (job.bytesAfter + finalFile.length());
                            }
                        } catch (Exception ignore) {
                            // do nothing
                        }

                        // Null signals success to ResizeTask.
                        return null;
                    }

                    return new ProcessResult(sourceFilePath, "can't save file");
                }
            }

            // Reached when decoding failed or produced no image.
            result = new ProcessResult(sourceFilePath, "can't load file");
            return result;
        } else {
            return new ProcessResult(sourceFilePath, "can't load file");
        }
    }

    /**
     * Decodes an image into a DecodeResult with the image, its rotation and, when isProcessExif is
     * set, its EXIF data. Any exception is swallowed, so a failure returns a result whose image is
     * null, which processImage reports as not loadable.
     */
    public static DecodeResult decodeImage(ContentResolver resolver, ImageSource sourceInfo, int sampleLimit, boolean isProcessExif, DelayedAction scratchAction) {
        DecodeResult result = new DecodeResult();
        result.rotation = 0;

        try {
            String bestName = sourceInfo.name;
            if (bestName == null || bestName.isEmpty()) {
                bestName = sourceInfo.file.getName();
            }

            bestName.substring(bestName.lastIndexOf(".") + 1);
            ILvImage decodedImage = ILvImage.loadFromUriPooled(resolver, sourceInfo, sampleLimit, scratchAction);
            ExifData proxyInfo = null;

            // If the pooled loader returns null, the platform decoder is tried; a bitmap it
            // returns is converted to ARGB_8888, wrapped and then recycled. A null bitmap throws
            // on getConfig and ends in the outer catch.
            if (decodedImage == null) {
                // fall back to the platform decoder
                Bitmap bitmap;
                try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(sourceInfo.uri, "r")) {
                    bitmap = AppUtils.decodeBitmap(descriptor.getFileDescriptor());
                } catch (FileNotFoundException ignore) {
                    bitmap = null;
                }

                Bitmap.Config config = bitmap.getConfig();
                Bitmap.Config argbConfig = Bitmap.Config.ARGB_8888;
                if (config != argbConfig) {
                    bitmap = bitmap.copy(argbConfig, true);
                }

                ILvImage bitmapImage = new ILvImage(bitmap);
                bitmap.recycle();
                decodedImage = bitmapImage;
            }

            result.rotation = AppUtils.readRotation(resolver, sourceInfo);

            // EXIF read errors are printed and leave exif null, which skips copying later.
            if (isProcessExif) {
                try {
                    proxyInfo = ExifCopier.readExif(resolver, sourceInfo);
                } catch (ImageFormatException ex1) {
                    ex1.printStackTrace();
                } catch (ImageDataException ex2) {
                    ex2.printStackTrace();
                } catch (IOException ex3) {
                    ex3.printStackTrace();
                }

                result.exif = proxyInfo;
            }
            System.gc();

            result.image = decodedImage;
        } catch (Exception ignore) {
        }

        return result;
    }

    /**
     * The total is pending.size() + doneCount, which stays fixed as ResizeTask moves items from
     * the queue to the count: with 2 done and 3 pending the message is processing 3/5. A showing
     * dialog is updated in place; otherwise a new non-cancelable one is created on the host
     * activity.
     */
    public final void updateProgressDialog() {
        LinkedList pending = this.pending;

        BatchController host = this.host;
        if (host != null) {
            ProgressDialog dialog = host.progressDialog;
            if (dialog != null && dialog.getWindow() != null && dialog.isShowing()) {
                int current = this.doneCount + 1;
                int done = this.doneCount;
                dialog.setMessage("processing " + current + "/" + (pending.size() + done));
                dialog.setProgress(this.doneCount + 1);
                return;
            }

            ProgressDialog progressDialog = new ProgressDialog(host.activity);
            host.progressDialog = progressDialog;
            progressDialog.setTitle("Processing Image ...");
            int current = this.doneCount + 1;
            int done = this.doneCount;
            progressDialog.setMessage("processing " + current + "/" + (pending.size() + done));

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(this.doneCount + 1);
            progressDialog.setMax(pending.size());
            // Progress is then set to a percentage capped at 100: 2 done and 3 pending give 3 *
            // 100 / 5 = 60; the check avoids division by zero on an empty batch.
            if (this.doneCount + pending.size() > 0) {
                progressDialog.setProgress(
                        Math.min(100, (this.doneCount + 1) * 100 / (this.doneCount + pending.size()))
                );
            }

            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();

        }
    }
}
