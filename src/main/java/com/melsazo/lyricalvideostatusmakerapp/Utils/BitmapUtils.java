/*
 * Loads an image from a content or file Uri string into a bitmap that fits within 720x1280, turned
 * upright by its EXIF orientation. loadBitmap gets a file path from resolveFilePath and reads only
 * the image bounds. It then derives a target size, picks an integer subsample step with
 * calculateInSampleSize, decodes the image, and stretches the decoded pixels onto a new canvas of
 * exactly the target size. The options object carries the bounds into the sample calculation and
 * the decoded size into the scale step, so these calls must stay in this order.
 */
package com.melsazo.lyricalvideostatusmakerapp.Utils;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import com.melsazo.lyricalvideostatusmakerapp.Application;

import java.io.IOException;

public class BitmapUtils {
    /**
     * Picks the step BitmapFactory uses to skip pixels, from the bounds already in options. It
     * starts from the smaller of the rounded height and width ratios, then raises the step until
     * width*height/(step*step) is at most twice reqWidth*reqHeight. Example: 3000x4000 to 720x960
     * gives ratios round(4.17)=4 and 4, and 12,000,000/16=750,000 is under the cap of 1,382,400,
     * so 4 is returned. An image already inside the request gets 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / reqHeight);
            int widthRatio = Math.round((float) width / reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // Keep the decoded pixel count within twice the requested size
        float totalPixels = width * height;
        float totalReqPixelsCap = (reqWidth * reqHeight) * 2;
        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }
        return inSampleSize;
    }

    public static Bitmap loadBitmap(String uriString) {
        String filePath = resolveFilePath(uriString);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and returns no
        // pixels, so the sample size can be chosen before any real decode.
        options.inJustDecodeBounds = true;
        Bitmap photo = BitmapFactory.decodeFile(filePath, options);
        int actualWidth = options.outWidth;
        int actualHeight = options.outHeight;
        float aspectRatio = (float) actualWidth / actualHeight;
        int desiredWidth = actualWidth;
        int desiredHeight = actualHeight;
        // Fit the image within 720x1280 keeping its aspect ratio
        if (actualHeight > 1280.0f || actualWidth > 720.0f) {
            // Narrower than 9:16 means height is the limit, e.g. 1000x3000 becomes 426x1280; wider
            // means width is the limit, e.g. 3000x4000 becomes 720x960.
            if (aspectRatio < 0.5625f) {
                desiredWidth = (int) ((1280.0f / actualHeight) * actualWidth);
                desiredHeight = 1280;
            } else if (aspectRatio > 0.5625f) {
                desiredHeight = (int) ((720.0f / actualWidth) * actualHeight);
                desiredWidth = 720;
            } else {
                desiredHeight = 1280;
                desiredWidth = 720;
            }
        }
        options.inSampleSize = calculateInSampleSize(options, desiredWidth, desiredHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16384];
        try {
            photo = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        Bitmap background = null;
        try {
            background = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        }
        // After the full decode these fields hold the subsampled size, so the scales stretch the
        // decoded bitmap to exactly the target; 750x1000 becomes 720x960, a factor of 0.96 on both
        // axes.
        float originalWidth = options.outWidth;
        float originalHeight = options.outHeight;
        float scaleXBg = desiredWidth / originalWidth;
        float scaleYBg = desiredHeight / originalHeight;
        float pivotXBg = desiredWidth / 2.0f;
        float pivotYBg = desiredHeight / 2.0f;
        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(scaleXBg, scaleYBg, pivotXBg, pivotYBg);
        Canvas canvas = new Canvas(background);
        canvas.setMatrix(scaleMatrix);
        // The bitmap's centre is placed on the pivot, and the matrix scales about that pivot, so
        // the scaled image fills the canvas edge to edge.
        canvas.drawBitmap(photo, pivotXBg - (photo.getWidth() / 2), pivotYBg - (photo.getHeight() / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        try {
            ExifInterface ei = new ExifInterface(filePath);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90.0f);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180.0f);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270.0f);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // A 90 or 270 degree turn swaps the size, e.g. 720x960 becomes 960x720; other
            // orientations leave the matrix at identity. If the EXIF read throws IOException, the
            // unrotated bitmap is returned.
            background = Bitmap.createBitmap(background, 0, 0, background.getWidth(), background.getHeight(), matrix, true);
        } catch (IOException e3) {
            e3.printStackTrace();
        }
        return background;
    }

    /**
     * Reads the provider's "_data" column from the first row as the file path, and uses the Uri's
     * own path when the resolver returns no cursor.
     */
    private static String resolveFilePath(String origValue) {
        Uri targetUri = Uri.parse(origValue);
        Cursor cursor = Application.getInstance().getContentResolver().query(targetUri, null, null, null, null);
        if (cursor == null) {
            return targetUri.getPath();
        }
        // A provider without a data column, or no row, gives no file: the Uri's own path is used.
        int column = cursor.getColumnIndex("_data");
        String path = cursor.moveToFirst() && column != -1 ? cursor.getString(column) : targetUri.getPath();
        cursor.close();
        return path;
    }
}
