package com.pelnolin.imagelib.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import com.pelnolin.imagelib.java.ILvImage;

/**
 * View for rendering a part of big image
 */
public class ILvImage_TouchImageView extends ImageView {

	/**
	 * Set image to display.
	 * @param image
	 */
	public void setImage(ILvImage image) {
		// No null check is made here; the other methods test for null before using the image.
		this.image = image;
	}

	/**
	 * Get image that is being displayed currently.
	 * @return Image or null.
	 */
	public ILvImage getImage() {
		return image;
	}

/**
 * Standard View constructor. In order to render an View in an Activity when it's created
 * from an XML layout file, this two-arg constructor is used when creating from XML files.
 * You won't call this constructor directly, but it's essential to implement it so
 * that the layout can be rendered.
 * @param ctx
 * @param attrs
 */
	public ILvImage_TouchImageView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}

/**
 * Create a TouchImageView. You only use this constructor if you're going to create
 * the TouchImageView programmatically in Java. If you're using XML, you'll
 * want to use TouchImageView(Context context, AttributeSet attrs).
 * @param context
 */
	public ILvImage_TouchImageView(Context context) {
		super(context);
		init(context);
// Use high drawing cache quality
		this.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
	}

	/**
	 * View initialization. Should be called from every constructor.
	 * @param ctx
	 */
	private void init(Context ctx) {
		super.setClickable(true);
		context = ctx;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
		matrix.setTranslate(1f, 1f);
		matrixValues = new float[9];
		setImageMatrix(matrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new TouchListener(this));
	}

	/** Current image */
	ILvImage image;
	/** Currently display tile of image */
	int tileX = 0, tileY = 0, tileMode = 0;
	/** Last touch point */
	PointF lastTouch = new PointF();
	/** Start touch point */
	PointF startTouch = new PointF();
	/** Matrix */
	Matrix matrix = new Matrix();
	/**
	 * Reused scratch array for the nine matrix values.
	 */
	float[] matrixValues;
	/** Current zoom and limits */
	float minZoom = 1, maxZoom = 3, currentZoom = 1;
	/** Translation offset */
	float transX, transY,
	/** view dimensions */
		viewWidth, viewHeight,
	/** Scroll overflow and content size */
			overflowX, overflowY, contentWidth, contentHeight,
	/** Image dimensions */
			imageWidth, imageHeight;
	/** Scale detector */
	ScaleGestureDetector scaleDetector;
	/** Context */
	Context context;
	/** Temporal bitmap for currently rendered tile */
	Bitmap tileBitmap = null;
	/**
	 * Size of tileBitmap and the image region last rendered into it, so unchanged regions are not
	 * rendered again.
	 */
	int bitmapWidth = 0, bitmapHeight = 0, lastSrcX = 0, lastSrcY = 0, lastSrcWidth = 0, lastSrcHeight = 0;


/**
 * Method that processes changes in view and updates internal image data.
 */
	void updateVisibleRegion() {
		// Reads the view matrix, so the matrix must already hold the current scale and
		// translation.
		float[] values = new float[9];
		matrix.getValues(values);

// Calculate current size of whole view
		float minScale = Math.min(values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]);
		// The offset along an axis drops to 0 whenever the scaled image is smaller than the view
		// along it.
		if (viewWidth > imageWidth * minScale) {
			transX = 0;
		}
		if (viewHeight > imageHeight * minScale) {
			transY = 0;
		}

		// Tile size in view pixels, capped at the view. Example: view 1000 wide, image 4000 at
		// scale 0.2 gives 800.
		int newWidth = (int) Math.min(viewWidth, imageWidth * minScale);
		int newHeight = (int) Math.min(viewHeight, imageHeight * minScale);
		boolean isResized = false;
		// Bitmap.createBitmap rejects zero sizes, so allocation is skipped until both sides are
		// positive.
		if (newWidth != 0 && newHeight != 0) {
// Check if we need to resize image
			if (tileBitmap == null || (newWidth != bitmapWidth) || (newHeight != bitmapHeight)) {
				if (tileBitmap != null) {
					tileBitmap.recycle();
				}
				tileBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
				bitmapWidth = newWidth;
				bitmapHeight = newHeight;
				isResized = true;
			}
		}

		if (image != null) {
			// Converts the tile size back to image pixels. Example: 800 / 0.2 = 4000.
			int actWidth = (int) (newWidth / minScale);
			int actHeight = (int) (newHeight / minScale);
			// Translation is negative when panned, so it is negated and clamped at 0.
			int actX = Math.max((int) (-values[Matrix.MTRANS_X] / minScale), 0);
			int actY = Math.max((int) (-values[Matrix.MTRANS_Y] / minScale), 0);
			// Shifts the region back so it ends at image.d() and image.c().
			if (actY + actHeight > image.d()) {
				actY = image.d() - actHeight;
			}
			if (actX + actWidth > image.c()) {
				actX = image.c() - actWidth;
			}
			// Renders only when the bitmap was reallocated or the region moved. The redraw below
			// runs on every call.
			if (isResized || lastSrcX != actX || lastSrcY != actY || lastSrcWidth != actWidth || lastSrcHeight != actHeight) {
				image.a(actX, actY, actWidth, actHeight, tileBitmap);
				lastSrcX = actX;
				lastSrcY = actY;
				lastSrcWidth = actWidth;
				lastSrcHeight = actHeight;
			}
			invalidate();
		}
	}

	/**
	 * Sets maximal zoom parameter
	 * @param maxZoom
	 */
	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	/**
	 * Stores the dimensions of a directly set bitmap.
	 * @param bm
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// A null bitmap keeps the previous dimensions.
		if (bm != null) {
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
		}
	}

	/**
	 * Handle drawing.
	 * @param canvas
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tileBitmap != null) {
			canvas.drawBitmap(tileBitmap, transX, transY, null);
		}
	}

	/**
	 * Handle measuring
	 * @param widthMeasureSpec
	 * @param heightMeasureSpec
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (image != null) {
			imageWidth = image.c();
			imageHeight = image.d();
			viewWidth = MeasureSpec.getSize(widthMeasureSpec) - 12 - 8;
			viewHeight =  MeasureSpec.getSize(heightMeasureSpec) - 12 - 8;

// fit to screen
			float scale = Math.min((float) viewWidth / imageWidth, (float) viewHeight / imageHeight);
			matrix.setScale(scale, scale);
			setImageMatrix(matrix);
			currentZoom = 1;
			// Example: 2 / 0.25 = 8, so full zoom shows two view pixels per image pixel.
			maxZoom = 2 / scale;
// center to view
			transY = viewHeight - (imageHeight * scale);
			transX = viewWidth - (imageWidth * scale);
			transY /= 2;
			transX /= 2;

			contentWidth = viewWidth - transX * 2;
			contentHeight = viewHeight - transY * 2;
			// At zoom 1 this is -2 * offset, which is zero or negative.
			overflowX = (viewWidth * currentZoom) - viewWidth - transX * 2 * currentZoom;
			overflowY = (viewHeight * currentZoom) - viewHeight - transY * 2 * currentZoom;
			setImageMatrix(matrix);

			// Runs last because it reads the matrix set above.
			updateVisibleRegion();
		}
	}
}
