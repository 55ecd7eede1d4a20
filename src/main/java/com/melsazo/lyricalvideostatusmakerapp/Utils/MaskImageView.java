/*
 * Shows a photo clipped by a mask bitmap, optionally with a frame drawn over it, and lets the user
 * drag, pinch-scale and rotate the photo inside the mask. Images come either from three resource
 * ids in the layout attributes or from setImages/setImagesWithFrame, which first scale the photo
 * to cover the mask. On every touch event imageMatrix is updated and applyMatrix redraws
 * originalBitmap through it into baseBitmap. updateMaskedBitmap then rebuilds the composite, which
 * is both displayed and returned by getBitmap. Because applyMatrix always starts from
 * originalBitmap, transforms replace each other rather than compounding pixel loss.
 * setTransformation toggles touch handling and a dashed outline of the photo's corners.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class MaskImageView extends ImageView implements View.OnTouchListener {
    /**
     * originalBitmap is the untransformed source. baseBitmap is its transformed copy, which is
     * drawn under the mask.
     */
    Bitmap originalBitmap, baseBitmap, maskBitmap, frameBitmap;
    int imageResId, maskResId, frameResId;
    boolean hasFrame;
    boolean transformationEnabled;
    /**
     * Holds x,y pairs for the transformed photo's top-left, top-right, bottom-left and
     * bottom-right corners in slots 0–7. It stays null until the first touch.
     */
    float[] cornerPoints;
    TypedArray typedAttributes;
    private Matrix imageMatrix;
    private Bitmap resultBitmap;
    private Matrix savedMatrix;
    /**
     * 0 means idle, 1 means a one-finger drag, and 2 means a two-finger pinch.
     */
    private int touchMode;
    private PointF startPoint, midPoint;
    private float startDistance, startAngle, currentAngle;
    /**
     * Set when a second finger goes down and cleared on any down or up; while it is non-null, two
     * pointers can rotate the photo.
     */
    private float[] touchCoords;

    @SuppressLint("ResourceType")
    public MaskImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageResId = 0;
        maskResId = 0;
        frameResId = 0;
        hasFrame = false;
        transformationEnabled = false;
        cornerPoints = null;
        imageMatrix = new Matrix();
        savedMatrix = new Matrix();
        touchMode = 0;
        startPoint = new PointF();
        midPoint = new PointF();
        startDistance = 1.0f;
        startAngle = 0.0f;
        currentAngle = 0.0f;
        touchCoords = null;

        // The attributes are read by index: 1 is the photo, 2 is the mask and 0 is the optional
        // frame.
        typedAttributes = getContext().obtainStyledAttributes(attrs, AppConstants.FRAME_IMAGE_MASK_ATTRS, 0, 0);
        imageResId = typedAttributes.getResourceId(1, 0);
        maskResId = typedAttributes.getResourceId(2, 0);
        frameResId = typedAttributes.getResourceId(0, 0);

        // Nothing is composited unless both the photo and the mask are given; the frame is
        // optional.
        if (imageResId != 0 && maskResId != 0) {
            baseBitmap = BitmapFactory.decodeResource(getResources(), imageResId);
            originalBitmap = baseBitmap;
            maskBitmap = BitmapFactory.decodeResource(getResources(), maskResId);
            if (frameResId != 0) {
                frameBitmap = BitmapFactory.decodeResource(getResources(), frameResId);
                hasFrame = true;
            }
            updateMaskedBitmap();
        }

        setOnTouchListener(this);
        typedAttributes.recycle();
    }

    private float getAngle(MotionEvent motionEvent) {
        // Returns the angle in degrees, from -180 to 180, of the line from pointer 1 to pointer 0.
        return (float) Math.toDegrees(Math.atan2(motionEvent.getY(0) - motionEvent.getY(1), motionEvent.getX(0) - motionEvent.getX(1)));
    }

    /**
     * The result is mask-sized, and baseBitmap and maskBitmap must both be set. The photo is drawn
     * at the origin, then the mask is drawn with DST_IN, which keeps photo pixels only where the
     * mask is opaque, scaled by the mask's alpha. The frame goes on top unmasked.
     */
    private void updateMaskedBitmap() {
        Bitmap createBitmap = Bitmap.createBitmap(maskBitmap.getWidth(), maskBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(baseBitmap, 0.0f, 0.0f, null);
        canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, paint);
        paint.setXfermode(null);
        if (hasFrame) {
            canvas.drawBitmap(frameBitmap, 0.0f, 0.0f, null);
        }
        if (transformationEnabled && cornerPoints != null) {
            Paint paint2 = new Paint();
            paint2.setColor(Color.RED);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(3.0f);
            paint2.setPathEffect(new DashPathEffect(new float[]{5.0f, 10.0f, 15.0f, 20.0f}, 0.0f));
            // The outline is drawn top-left → top-right → bottom-right → bottom-left → top-left,
            // so the four lines form the quad without crossing.
            canvas.drawLine(cornerPoints[0], cornerPoints[1], cornerPoints[2], cornerPoints[3], paint2);
            canvas.drawLine(cornerPoints[2], cornerPoints[3], cornerPoints[6], cornerPoints[7], paint2);
            canvas.drawLine(cornerPoints[6], cornerPoints[7], cornerPoints[4], cornerPoints[5], paint2);
            canvas.drawLine(cornerPoints[4], cornerPoints[5], cornerPoints[0], cornerPoints[1], paint2);
        }
        setImageBitmap(createBitmap);
        // FIT_XY stretches the mask-sized result to fill the view.
        setScaleType(ImageView.ScaleType.FIT_XY);
        resultBitmap = createBitmap;
    }

    private void setMidPoint(PointF pointF, MotionEvent motionEvent) {
        pointF.set((motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f, (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f);
    }

    private float getSpacing(MotionEvent motionEvent) {
        float x = motionEvent.getX(0) - motionEvent.getX(1);
        float y = motionEvent.getY(0) - motionEvent.getY(1);
        return (float) Math.sqrt((double) ((x * x) + (y * y)));
    }

    private void applyMatrix() {
        try {
            // The canvas matches baseBitmap's size, so parts of the photo moved outside it are
            // cropped and uncovered areas stay transparent.
            Bitmap createBitmap = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(createBitmap).drawBitmap(originalBitmap, imageMatrix, null);
            baseBitmap = createBitmap;
            updateCornerPoints(createBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the corners (0,0), (w,0), (0,h) and (w,h) through the affine part of the matrix: x' =
     * a·x + b·y + tx and y' = c·x + d·y + ty. For example, a scale of 2 with translation (10,5)
     * and w = 100 puts the top-right corner at (210,5).
     */
    public void updateCornerPoints(Bitmap bitmap) {
        cornerPoints = new float[9];
        float[] fArr = new float[9];
        imageMatrix.getValues(fArr);
        cornerPoints[0] = (fArr[0] * 0.0f) + (fArr[1] * 0.0f) + fArr[2];
        cornerPoints[1] = (fArr[3] * 0.0f) + (fArr[4] * 0.0f) + fArr[5];
        cornerPoints[2] = (fArr[0] * ((float) bitmap.getWidth())) + (fArr[1] * 0.0f) + fArr[2];
        cornerPoints[3] = (fArr[3] * ((float) bitmap.getWidth())) + (fArr[4] * 0.0f) + fArr[5];
        cornerPoints[4] = (fArr[0] * 0.0f) + (fArr[1] * ((float) bitmap.getHeight())) + fArr[2];
        cornerPoints[5] = (fArr[3] * 0.0f) + (fArr[4] * ((float) bitmap.getHeight())) + fArr[5];
        cornerPoints[6] = (fArr[0] * ((float) bitmap.getWidth())) + (fArr[1] * ((float) bitmap.getHeight())) + fArr[2];
        cornerPoints[7] = (fArr[3] * ((float) bitmap.getWidth())) + (fArr[4] * ((float) bitmap.getHeight())) + fArr[5];
    }

    public void setImages(Bitmap bitmap, Bitmap mask) {
        baseBitmap = scaleBitmapToFit(bitmap, mask);
        originalBitmap = baseBitmap;
        maskBitmap = mask;
        updateMaskedBitmap();
        setOnTouchListener(this);
    }

    public void setImagesWithFrame(Bitmap bitmap, Bitmap mask, Bitmap frame) {
        baseBitmap = scaleBitmapToFit(bitmap, mask);
        originalBitmap = baseBitmap;
        maskBitmap = mask;
        frameBitmap = frame;
        hasFrame = true;
        updateMaskedBitmap();
    }

    /**
     * Scales the photo, keeping its aspect ratio up to integer truncation, so it covers the mask
     * with a margin of about 10 px. A null mask returns the photo as is. For example, a 300×600
     * photo on a 200×200 mask gives 210 wide and 600·210/300 = 420 high. A 100×200 photo on a
     * 300×700 mask first gives 310×620; because 620 < 700, the height becomes 710 and the width
     * 310·710/620 = 355.
     */
    public Bitmap scaleBitmapToFit(Bitmap bitmap, Bitmap mask) {
        if (mask == null) {
            return bitmap;
        }
        int width = mask.getWidth();
        int height = mask.getHeight();
        int scaledHeight;
        if (bitmap.getWidth() < bitmap.getHeight()) {
            width += 10;
            scaledHeight = (bitmap.getHeight() * width) / bitmap.getWidth();
            if (scaledHeight < height) {
                height += 10;
                width = (width * height) / scaledHeight;
                scaledHeight = height;
            }
        } else {
            // For a landscape or square photo, height leads. For example, a 600×300 photo on a
            // 200×200 mask gives a height of 210 and a width of 420. A 300×300 photo on a 400×200
            // mask gives a width of 210, which is below 400, so it becomes 410×410.
            scaledHeight = height + 10;
            int scaledWidth = (bitmap.getWidth() * scaledHeight) / bitmap.getHeight();
            if (scaledWidth < width) {
                width += 10;
                scaledHeight = (scaledHeight * width) / scaledWidth;
            } else {
                width = scaledWidth;
            }
        }
        CustomMethods.logInfo("BitMap2Argu", "Width : " + width + "\tHeight:" + scaledHeight);
        return Bitmap.createScaledBitmap(bitmap, width, scaledHeight, true);
    }

    public Bitmap getBitmap() {
        return resultBitmap;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Without the images there is nothing to move yet.
        if (maskBitmap == null) return false;
        // ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match here
        // whichever finger caused them.
        switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The matrix at touch-down is saved, and every move is applied to this snapshot,
                // so offsets replace each other rather than adding up.
                savedMatrix.set(imageMatrix);
                startPoint.set(motionEvent.getX(), motionEvent.getY());
                touchMode = 1;
                touchCoords = null;
                break;
            case MotionEvent.ACTION_UP:
            // Lifting any finger ends the gesture; a remaining finger won't drag until a fresh
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                touchCoords = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    imageMatrix.set(savedMatrix);
                    // The translation is the total finger displacement since ACTION_DOWN.
                    imageMatrix.postTranslate(motionEvent.getX() - startPoint.x, motionEvent.getY() - startPoint.y);
                } else if (touchMode == 2) {
                    float spacing = getSpacing(motionEvent);
                    // Finger gaps of 10 px or less are ignored. Otherwise scale = current gap /
                    // starting gap, so a gap growing from 100 to 150 scales by 1.5 about the
                    // initial midpoint.
                    if (spacing > 10.0f) {
                        imageMatrix.set(savedMatrix);
                        float scale = spacing / startDistance;
                        imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
                    }

                    // Because && binds tighter than ||, this rotates when touchCoords is set with
                    // two pointers, or whenever three pointers are down.
                    if (touchCoords != null && motionEvent.getPointerCount() == 2 || motionEvent.getPointerCount() == 3) {
                        currentAngle = getAngle(motionEvent);
                        // The rotation is the change in finger angle since the second finger
                        // landed. Its pivot is the current translation plus half the view size
                        // times scaleX.
                        float rotation = currentAngle - startAngle;
                        float[] values = new float[9];
                        imageMatrix.getValues(values);
                        float translateX = values[Matrix.MTRANS_X];
                        float translateY = values[Matrix.MTRANS_Y];
                        float scaleX = values[Matrix.MSCALE_X];
                        imageMatrix.postRotate(rotation, translateX + ((((float) (view.getWidth() / 2)) * scaleX) - 0.0f), translateY + (((float) (view.getHeight() / 2)) * scaleX));
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only if the two fingers are more than 10 px apart, but the
                // pointer coordinates and start angle are recorded regardless.
                startDistance = getSpacing(motionEvent);
                if (startDistance > 10.0f) {
                    savedMatrix.set(imageMatrix);
                    setMidPoint(midPoint, motionEvent);
                    touchMode = 2;
                }
                touchCoords = new float[4];
                touchCoords[0] = motionEvent.getX(0);
                touchCoords[1] = motionEvent.getX(1);
                touchCoords[2] = motionEvent.getY(0);
                touchCoords[3] = motionEvent.getY(1);
                startAngle = getAngle(motionEvent);
                break;
            default:
                break;
        }
        // After every event, including down and up, the photo is re-rendered from the source and
        // the composite rebuilt. This allocates two new bitmaps per event, which System.gc then
        // asks to be reclaimed.
        applyMatrix();
        updateMaskedBitmap();
        System.gc();
        return true;
    }

    /**
     * The composite is rebuilt so the outline appears or disappears at once; this needs the images
     * to be set already.
     */
    public void setTransformation(boolean enabled) {
        if (enabled) {
            setOnTouchListener(this);
        } else {
            setOnTouchListener(null);
        }
        transformationEnabled = enabled;
        updateMaskedBitmap();
    }

}
