package se.peldalor.android.Views.camera;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.barcode.Barcode;

/**
 * Draws the bounding box of a detected barcode on the overlay.
 */
public class BarcodeGraphic extends GraphicOverlay.Graphic {

    private final Paint mRectPaint;
    /**
     * Volatile, because postInvalidate in updateItem allows updates from outside the UI thread
     * while draw runs on it.
     */
    private volatile Barcode mBarcode;

    public BarcodeGraphic(GraphicOverlay<?> overlay) {
        super(overlay);
        mRectPaint = new Paint();
        mRectPaint.setColor(Color.GREEN);
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setStrokeWidth(4.0f);
    }

    public Barcode getBarcode() {
        return mBarcode;
    }

    /**
     * Sets the barcode to draw and redraws the overlay.
     */
    public void updateItem(Barcode barcode) {
        mBarcode = barcode;
        postInvalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // Read once, so the null check and the drawing use the same barcode.
        Barcode barcode = mBarcode;
        if (barcode == null) {
            return;
        }
        // The bounding box is in frame coordinates, and translateX/translateY map it to overlay
        // coordinates.
        RectF rect = new RectF(barcode.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        // Mirroring for the front camera swaps left and right.
        rect.sort();
        canvas.drawRect(rect, mRectPaint);
    }
}
