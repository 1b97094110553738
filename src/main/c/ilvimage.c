/*
 * imagelib-jni_114: the native side of com.pelnolin.imagelib.java.ILvImage.
 *
 * An image is an Img struct; its address is the jlong handle the Java side keeps. Pixels are one
 * 32-bit ARGB int each (0xAARRGGBB, not premultiplied), rows top to bottom, the layout of
 * android.graphics.Bitmap#getPixels. format is 0 for an image decoded from JPEG or made from a
 * Bitmap and 1 for one decoded from PNG; images made from another image keep its format.
 *
 * Pool: a nonzero poolHandle / workSpacePtr is an image released by the Java side. The native
 * that receives it owns it: it becomes the result (its pixel buffer reused when large enough,
 * replaced otherwise), or it is freed when the call fails or makes no new image from it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <setjmp.h>
#include <unistd.h>
#include <jpeglib.h>
#include <png.h>

#include "com_pelnolin_imagelib_java_ILvImage.h"

typedef struct {
    int width, height, format;
    size_t capacity; /* pixels the buffer holds, at least width * height */
    uint32_t *pixels;
} Img;

#define IMG(h) ((Img *) (intptr_t) (h))
#define HANDLE(p) ((jlong) (intptr_t) (p))

/* PNG's simplified API byte order that reads as 0xAARRGGBB ints on this machine. */
#if __BYTE_ORDER__ == __ORDER_LITTLE_ENDIAN__
#define PNG_FORMAT_ARGB_INT PNG_FORMAT_BGRA
#else
#define PNG_FORMAT_ARGB_INT PNG_FORMAT_ARGB
#endif

static void img_free(Img *im) {
    if (im) {
        free(im->pixels);
        free(im);
    }
}

/* A width x height image; reuses pool (which it then owns) when given. NULL when out of memory. */
static Img *img_new(int width, int height, int format, Img *pool) {
    if (width <= 0 || height <= 0) {
        img_free(pool);
        return NULL;
    }
    size_t need = (size_t) width * height;
    Img *im = pool ? pool : calloc(1, sizeof(Img));
    if (!im)
        return NULL;
    if (im->capacity < need) {
        free(im->pixels);
        im->pixels = malloc(need * 4);
        im->capacity = im->pixels ? need : 0;
        if (!im->pixels) {
            free(im);
            return NULL;
        }
    }
    im->width = width;
    im->height = height;
    im->format = format;
    return im;
}

/* Box filter: each target pixel is the mean of the source pixels it covers. */
static Img *scale_box(const Img *s, int sx, int sy, int sw, int sh, int dw, int dh, Img *pool) {
    Img *d = img_new(dw, dh, s->format, pool);
    if (!d)
        return NULL;
    for (int y = 0; y < dh; y++) {
        int y0 = sy + (int) ((int64_t) y * sh / dh), y1 = sy + (int) ((int64_t) (y + 1) * sh / dh);
        if (y1 <= y0)
            y1 = y0 + 1;
        for (int x = 0; x < dw; x++) {
            int x0 = sx + (int) ((int64_t) x * sw / dw), x1 = sx + (int) ((int64_t) (x + 1) * sw / dw);
            if (x1 <= x0)
                x1 = x0 + 1;
            uint64_t sum[4] = {0, 0, 0, 0};
            for (int yy = y0; yy < y1; yy++) {
                const uint32_t *row = s->pixels + (size_t) yy * s->width;
                for (int xx = x0; xx < x1; xx++)
                    for (int c = 0; c < 4; c++)
                        sum[c] += (row[xx] >> (c * 8)) & 255;
            }
            uint64_t n = (uint64_t) (y1 - y0) * (x1 - x0);
            uint32_t p = 0;
            for (int c = 0; c < 4; c++)
                p |= (uint32_t) ((sum[c] + n / 2) / n) << (c * 8);
            d->pixels[(size_t) y * dw + x] = p;
        }
    }
    return d;
}

/* Source coordinate of target pixel i (pixel centres aligned), clamped to 0..n-1. */
static float src_pos(int i, int n, int dn) {
    float f = (i + 0.5f) * n / dn - 0.5f;
    return f < 0 ? 0 : (f > n - 1 ? n - 1 : f);
}

/* Bilinear sampling of a source rectangle; works for enlarging and for small reductions. */
static Img *scale_bilinear(const Img *s, int sx, int sy, int sw, int sh, int dw, int dh, Img *pool) {
    Img *d = img_new(dw, dh, s->format, pool);
    if (!d)
        return NULL;
    for (int y = 0; y < dh; y++) {
        float fy = src_pos(y, sh, dh);
        int y0 = (int) fy, y1 = y0 + 1 < sh ? y0 + 1 : y0;
        float ty = fy - y0;
        const uint32_t *r0 = s->pixels + (size_t) (sy + y0) * s->width + sx;
        const uint32_t *r1 = s->pixels + (size_t) (sy + y1) * s->width + sx;
        for (int x = 0; x < dw; x++) {
            float fx = src_pos(x, sw, dw);
            int x0 = (int) fx, x1 = x0 + 1 < sw ? x0 + 1 : x0;
            float tx = fx - x0;
            uint32_t p = 0;
            for (int c = 0; c < 32; c += 8) {
                float top = ((r0[x0] >> c) & 255) * (1 - tx) + ((r0[x1] >> c) & 255) * tx;
                float bot = ((r1[x0] >> c) & 255) * (1 - tx) + ((r1[x1] >> c) & 255) * tx;
                p |= (uint32_t) (top * (1 - ty) + bot * ty + 0.5f) << c;
            }
            d->pixels[(size_t) y * dw + x] = p;
        }
    }
    return d;
}

/* Hands back im when it already has the size, else its box reduction (into pool); takes both. */
static Img *reduce_to(Img *im, int tw, int th, Img *pool) {
    if (!im || (im->width == tw && im->height == th)) {
        img_free(pool);
        return im;
    }
    Img *r = scale_box(im, 0, 0, im->width, im->height, tw, th, pool);
    img_free(im);
    return r;
}

/* ---- JPEG ---- */

typedef struct {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
} JpegError;

static void jpeg_fail(j_common_ptr cinfo) {
    longjmp(((JpegError *) cinfo->err)->jump, 1);
}

static void jpeg_quiet(j_common_ptr cinfo) {
    (void) cinfo;
}

static Img *decode_jpeg(FILE *f, int sample, Img *pool) {
    struct jpeg_decompress_struct cinfo;
    JpegError err;
    Img *volatile im = NULL;
    Img *volatile spare = pool; /* still ours to use or free */
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jpeg_fail;
    err.mgr.output_message = jpeg_quiet;
    if (setjmp(err.jump)) {
        jpeg_destroy_decompress(&cinfo);
        img_free(im);
        img_free(spare);
        return NULL;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, f);
    jpeg_read_header(&cinfo, TRUE);
    int tw = (cinfo.image_width + sample - 1) / sample, th = (cinfo.image_height + sample - 1) / sample;
    cinfo.out_color_space = JCS_RGB;
    if (sample > 1) {
        /* libjpeg picks the nearest supported scale not below 1/sample; the box filter does the rest */
        cinfo.scale_num = 1;
        cinfo.scale_denom = sample > 8 ? 8 : sample;
    }
    jpeg_start_decompress(&cinfo);
    int w = cinfo.output_width, h = cinfo.output_height, direct = (w == tw && h == th);
    im = img_new(w, h, 0, direct ? spare : NULL);
    if (direct)
        spare = NULL;
    if (!im)
        longjmp(err.jump, 1);
    JSAMPARRAY row = (*cinfo.mem->alloc_sarray)((j_common_ptr) &cinfo, JPOOL_IMAGE, w * 3, 1);
    while (cinfo.output_scanline < cinfo.output_height) {
        uint32_t *out = im->pixels + (size_t) cinfo.output_scanline * w;
        jpeg_read_scanlines(&cinfo, row, 1);
        for (int x = 0; x < w; x++)
            out[x] = 0xff000000u | row[0][x * 3] << 16 | row[0][x * 3 + 1] << 8 | row[0][x * 3 + 2];
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    return reduce_to(im, tw, th, spare);
}

static int encode_jpeg(const Img *im, FILE *f, int quality) {
    struct jpeg_compress_struct cinfo;
    JpegError err;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jpeg_fail;
    if (setjmp(err.jump)) {
        jpeg_destroy_compress(&cinfo);
        return -1;
    }
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, f);
    cinfo.image_width = im->width;
    cinfo.image_height = im->height;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, quality, TRUE);
    jpeg_start_compress(&cinfo, TRUE);
    JSAMPARRAY row = (*cinfo.mem->alloc_sarray)((j_common_ptr) &cinfo, JPOOL_IMAGE, im->width * 3, 1);
    while (cinfo.next_scanline < cinfo.image_height) {
        const uint32_t *in = im->pixels + (size_t) cinfo.next_scanline * im->width;
        for (int x = 0; x < im->width; x++) {
            row[0][x * 3] = in[x] >> 16;
            row[0][x * 3 + 1] = in[x] >> 8;
            row[0][x * 3 + 2] = in[x];
        }
        jpeg_write_scanlines(&cinfo, row, 1);
    }
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    return 0;
}

/* ---- PNG (libpng's simplified API) ---- */

static Img *decode_png(FILE *f, int sample, Img *pool) {
    png_image png;
    memset(&png, 0, sizeof png);
    png.version = PNG_IMAGE_VERSION;
    if (!png_image_begin_read_from_stdio(&png, f)) {
        img_free(pool);
        return NULL;
    }
    png.format = PNG_FORMAT_ARGB_INT;
    int w = png.width, h = png.height, tw = (w + sample - 1) / sample, th = (h + sample - 1) / sample;
    int direct = (w == tw && h == th);
    Img *im = img_new(w, h, 1, direct ? pool : NULL);
    if (direct)
        pool = NULL;
    if (!im || !png_image_finish_read(&png, NULL, im->pixels, 0, NULL)) {
        png_image_free(&png);
        img_free(im);
        img_free(pool);
        return NULL;
    }
    return reduce_to(im, tw, th, pool);
}

/* Decodes from fd, which it closes. 0 when the data is no image of that kind. */
static jlong load_fd(int fd, int sample, jlong poolHandle, int isPng) {
    FILE *f = fdopen(fd, "rb");
    if (!f) {
        close(fd);
        img_free(IMG(poolHandle));
        return 0;
    }
    if (sample < 1)
        sample = 1;
    Img *im = isPng ? decode_png(f, sample, IMG(poolHandle)) : decode_jpeg(f, sample, IMG(poolHandle));
    fclose(f);
    return HANDLE(im);
}

/* Writes to a duplicate of fd, so the caller's descriptor stays open; 0 on success. */
static int save_fd(const Img *im, int fd, int isPng, int quality) {
    int copy = dup(fd);
    FILE *f = copy < 0 ? NULL : fdopen(copy, "wb");
    if (!f) {
        if (copy >= 0)
            close(copy);
        return -1;
    }
    int rc;
    if (isPng) {
        png_image png;
        memset(&png, 0, sizeof png);
        png.version = PNG_IMAGE_VERSION;
        png.width = im->width;
        png.height = im->height;
        png.format = PNG_FORMAT_ARGB_INT;
        rc = png_image_write_to_stdio(&png, f, 0, im->pixels, 0, NULL) ? 0 : -1;
    } else {
        rc = encode_jpeg(im, f, quality);
    }
    if (fclose(f) != 0)
        rc = -1;
    return rc;
}

/* ---- Sharpening ---- */

/* Mean of each channel over a window of 2r+1 pixels (clipped at the ends) along a line. */
static void blur_line(const uint32_t *src, size_t sstep, uint32_t *dst, size_t dstep, int n, int r) {
    uint32_t sum[4] = {0, 0, 0, 0};
    int count = 0;
    for (int i = 0; i <= r && i < n; i++, count++)
        for (int c = 0; c < 4; c++)
            sum[c] += (src[i * sstep] >> (c * 8)) & 255;
    for (int i = 0; i < n; i++) {
        uint32_t p = 0;
        for (int c = 0; c < 4; c++)
            p |= ((sum[c] + count / 2) / count) << (c * 8);
        dst[i * dstep] = p;
        int in = i + r + 1, out = i - r;
        if (in < n) {
            count++;
            for (int c = 0; c < 4; c++)
                sum[c] += (src[in * sstep] >> (c * 8)) & 255;
        }
        if (out >= 0) {
            count--;
            for (int c = 0; c < 4; c++)
                sum[c] -= (src[out * sstep] >> (c * 8)) & 255;
        }
    }
}

/* Unsharp mask: each colour channel moves away from its box-blurred value by strength percent. */
static void sharpen(Img *im, int radius, int strength) {
    int w = im->width, h = im->height;
    uint32_t *blur = malloc((size_t) w * h * 4), *col = malloc((size_t) h * 4);
    if (blur && col) {
        for (int y = 0; y < h; y++)
            blur_line(im->pixels + (size_t) y * w, 1, blur + (size_t) y * w, 1, w, radius);
        for (int x = 0; x < w; x++) {
            blur_line(blur + x, w, col, 1, h, radius);
            for (int y = 0; y < h; y++) {
                uint32_t *p = im->pixels + (size_t) y * w + x, v = *p & 0xff000000u;
                for (int c = 0; c < 24; c += 8) {
                    int s = (*p >> c) & 255, b = (col[y] >> c) & 255;
                    int o = s + (s - b) * strength / 100;
                    v |= (uint32_t) (o < 0 ? 0 : (o > 255 ? 255 : o)) << c;
                }
                *p = v;
            }
        }
    }
    free(blur);
    free(col);
}

/* ---- Rotation: target pixel (x, y) comes from the source pixel named per turn ---- */

static jlong rotate(jlong handle, jlong pool, int turn) {
    const Img *s = IMG(handle);
    int w = s->width, h = s->height, dw = turn == 180 ? w : h, dh = turn == 180 ? h : w;
    Img *d = img_new(dw, dh, s->format, IMG(pool));
    if (!d)
        return 0;
    for (int y = 0; y < dh; y++)
        for (int x = 0; x < dw; x++) {
            size_t from = turn == 90 ? (size_t) (h - 1 - x) * w + y          /* clockwise */
                        : turn == 270 ? (size_t) x * w + (w - 1 - y)        /* anticlockwise */
                        : (size_t) (h - 1 - y) * w + (w - 1 - x);
            d->pixels[(size_t) y * dw + x] = s->pixels[from];
        }
    return HANDLE(d);
}

/* ---- Bitmap access through its Java methods ---- */

static void bitmap_size(JNIEnv *env, jobject bitmap, int *w, int *h) {
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
}

/* Bitmap.setPixels of the w x h top-left part of im at (left, top). */
static void set_pixels(JNIEnv *env, jobject bitmap, const Img *im, int left, int top, int w, int h) {
    if (w <= 0 || h <= 0)
        return;
    jintArray arr = (*env)->NewIntArray(env, im->width * h);
    if (!arr)
        return;
    (*env)->SetIntArrayRegion(env, arr, 0, im->width * h, (const jint *) im->pixels);
    jmethodID set = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "setPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, set, arr, 0, im->width, left, top, w, h);
    (*env)->DeleteLocalRef(env, arr);
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_init(JNIEnv *env, jclass cls, jobject bitmap) {
    int w, h;
    bitmap_size(env, bitmap, &w, &h);
    Img *im = img_new(w, h, 0, NULL);
    jintArray arr = im ? (*env)->NewIntArray(env, w * h) : NULL;
    if (!arr) {
        img_free(im);
        return 0;
    }
    jmethodID get = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, bitmap), "getPixels", "([IIIIIII)V");
    (*env)->CallVoidMethod(env, bitmap, get, arr, 0, w, 0, 0, w, h);
    (*env)->GetIntArrayRegion(env, arr, 0, w * h, (jint *) im->pixels);
    (*env)->DeleteLocalRef(env, arr);
    return HANDLE(im);
}

JNIEXPORT void JNICALL Java_com_pelnolin_imagelib_java_ILvImage_copyToBitmap(JNIEnv *env, jclass cls, jobject bitmap, jlong handle) {
    const Img *im = IMG(handle);
    int w, h;
    bitmap_size(env, bitmap, &w, &h);
    set_pixels(env, bitmap, im, 0, 0, w < im->width ? w : im->width, h < im->height ? h : im->height);
}

JNIEXPORT void JNICALL Java_com_pelnolin_imagelib_java_ILvImage_scaleToBitmap(JNIEnv *env, jclass cls, jobject bitmap, jlong handle,
        jint left, jint top, jint dstWidth, jint dstHeight) {
    const Img *s = IMG(handle);
    int w, h;
    bitmap_size(env, bitmap, &w, &h);
    Img *d = (dstWidth <= s->width && dstHeight <= s->height ? scale_box : scale_bilinear)(
            s, 0, 0, s->width, s->height, dstWidth, dstHeight, NULL);
    if (d)
        set_pixels(env, bitmap, d, left, top, w - left < dstWidth ? w - left : dstWidth, h - top < dstHeight ? h - top : dstHeight);
    img_free(d);
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_initFromJpegFileFd(JNIEnv *env, jclass cls, jint fd, jint sampleFactor) {
    return load_fd(fd, sampleFactor, 0, 0);
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_initFromPngFileFd(JNIEnv *env, jclass cls, jint fd, jint sampleFactor) {
    return load_fd(fd, sampleFactor, 0, 1);
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_initFromJpegFile2Fd(JNIEnv *env, jclass cls, jint fd, jint sampleFactor, jlong pool) {
    return load_fd(fd, sampleFactor, pool, 0);
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_initFromPngFileFd2(JNIEnv *env, jclass cls, jint fd, jint sampleFactor, jlong pool) {
    return load_fd(fd, sampleFactor, pool, 1);
}

JNIEXPORT jint JNICALL Java_com_pelnolin_imagelib_java_ILvImage_saveToJpegFd(JNIEnv *env, jclass cls, jlong handle, jint fd, jint quality,
        jint subsamplingIndex) {
    return save_fd(IMG(handle), fd, 0, quality); /* subsamplingIndex: callers pass 0, libjpeg's default */
}

JNIEXPORT jint JNICALL Java_com_pelnolin_imagelib_java_ILvImage_saveToPngFd(JNIEnv *env, jclass cls, jlong handle, jint fd) {
    return save_fd(IMG(handle), fd, 1, 0);
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_clone(JNIEnv *env, jclass cls, jlong handle) {
    const Img *s = IMG(handle);
    Img *d = img_new(s->width, s->height, s->format, NULL);
    if (d)
        memcpy(d->pixels, s->pixels, (size_t) s->width * s->height * 4);
    return HANDLE(d);
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_free(JNIEnv *env, jclass cls, jlong handle) {
    img_free(IMG(handle));
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelnolin_imagelib_java_ILvImage_getFormat(JNIEnv *env, jclass cls, jlong handle) {
    return IMG(handle)->format;
}

JNIEXPORT jint JNICALL Java_com_pelnolin_imagelib_java_ILvImage_getWidth(JNIEnv *env, jclass cls, jlong handle) {
    /* a released image (handle 0) has no size */
    return handle ? IMG(handle)->width : 0;
}

JNIEXPORT jint JNICALL Java_com_pelnolin_imagelib_java_ILvImage_getHeight(JNIEnv *env, jclass cls, jlong handle) {
    return handle ? IMG(handle)->height : 0;
}

/* Bytes held by the pixel buffer: width * height * 4, or more for a reused pool buffer. */
JNIEXPORT jint JNICALL Java_com_pelnolin_imagelib_java_ILvImage_getPixelsBufferSize(JNIEnv *env, jclass cls, jlong handle) {
    return (jint) (IMG(handle)->capacity * 4);
}

JNIEXPORT void JNICALL Java_com_pelnolin_imagelib_java_ILvImage_horzFlip(JNIEnv *env, jclass cls, jlong handle) {
    Img *im = IMG(handle);
    for (int y = 0; y < im->height; y++) {
        uint32_t *row = im->pixels + (size_t) y * im->width;
        for (int a = 0, b = im->width - 1; a < b; a++, b--) {
            uint32_t t = row[a];
            row[a] = row[b];
            row[b] = t;
        }
    }
}

JNIEXPORT void JNICALL Java_com_pelnolin_imagelib_java_ILvImage_vertFlip(JNIEnv *env, jclass cls, jlong handle) {
    Img *im = IMG(handle);
    for (int a = 0, b = im->height - 1; a < b; a++, b--)
        for (int x = 0; x < im->width; x++) {
            uint32_t *p = im->pixels + (size_t) a * im->width + x, *q = im->pixels + (size_t) b * im->width + x;
            uint32_t t = *p;
            *p = *q;
            *q = t;
        }
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_rotate90(JNIEnv *env, jclass cls, jlong handle, jlong pool) {
    return rotate(handle, pool, 90);
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_rotate180(JNIEnv *env, jclass cls, jlong handle, jlong pool) {
    return rotate(handle, pool, 180);
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_rotate270(JNIEnv *env, jclass cls, jlong handle, jlong pool) {
    return rotate(handle, pool, 270);
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_crop(JNIEnv *env, jclass cls, jlong handle, jint x, jint y, jint w, jint h) {
    const Img *s = IMG(handle);
    if (x < 0 || y < 0 || w <= 0 || h <= 0 || x + w > s->width || y + h > s->height)
        return 0;
    Img *d = img_new(w, h, s->format, NULL);
    for (int r = 0; d && r < h; r++)
        memcpy(d->pixels + (size_t) r * w, s->pixels + (size_t) (y + r) * s->width + x, (size_t) w * 4);
    return HANDLE(d);
}

/* filterType (1 when enlarging) needs no other filter here: bilinear serves both ways. */
JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_createScaledImage(JNIEnv *env, jclass cls, jlong handle, jint left, jint top,
        jint srcWidth, jint srcHeight, jint dstWidth, jint dstHeight, jint filterType, jlong pool) {
    const Img *s = IMG(handle);
    if (left < 0 || top < 0 || srcWidth <= 0 || srcHeight <= 0 || left + srcWidth > s->width || top + srcHeight > s->height) {
        img_free(IMG(pool));
        return 0;
    }
    return HANDLE(scale_bilinear(s, left, top, srcWidth, srcHeight, dstWidth, dstHeight, IMG(pool)));
}

JNIEXPORT jlong JNICALL Java_com_pelnolin_imagelib_java_ILvImage_createScaledDownImageBox(JNIEnv *env, jclass cls, jlong handle,
        jint dstWidth, jint dstHeight, jlong pool) {
    const Img *s = IMG(handle);
    return HANDLE(scale_box(s, 0, 0, s->width, s->height, dstWidth, dstHeight, IMG(pool)));
}

JNIEXPORT void JNICALL Java_com_pelnolin_imagelib_java_ILvImage_sharpen2(JNIEnv *env, jclass cls, jlong handle, jint radius, jint strength) {
    sharpen(IMG(handle), radius, strength);
}
