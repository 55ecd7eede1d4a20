/*
 * Renders the frames of a transition between two images, one frame per call, for a list of effect
 * types. Each TransitionEffect constant pairs a preparation step (updateScale) with a per-frame
 * step (render). Zoom constants reset or preload the shared scale counters, which stepScale moves
 * by 0.003 on every frame. Mask-based constants load a set of mask bitmaps into the shared bitmaps
 * list, and render then picks a mask by frame position. The mask renderers first pass both images
 * through resizeEffectPair, which checks the neighbouring entries of Application's listItems for
 * an adjacent zoom, and then composite the images through the mask with Porter-Duff modes into a
 * 720x1280 ARGB_8888 frame. Because the counters and the mask list are static and shared by all
 * constants, updateScale must run for an effect before its run of render calls, and runs of two
 * effects must not interleave.
 */
package com.melsazo.lyricalvideostatusmakerapp.effects;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.melsazo.lyricalvideostatusmakerapp.Application;
import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;

import java.util.ArrayList;

/**
 * Holds the effect catalogue plus the static state and helpers that every TransitionEffect
 * constant shares; it has no instance members.
 */
public class EffectList {

    /**
     * The six zoom constants, which scale only the source image and never read the mask list.
     */
    public static final TransitionEffect[] zoomEffects =
    {
        TransitionEffect.ZoomIn_Top,
        TransitionEffect.ZoomIn_Center,
        TransitionEffect.ZoomIn_Bottom,
        TransitionEffect.ZoomOut_Top,
        TransitionEffect.ZoomOut_Center,
        TransitionEffect.ZoomOut_Bottom,
    };

    /**
     * Every non-zoom constant, in the order the enum declares them; each one replaces the shared
     * mask list in updateScale and renders a frame by compositing through a mask.
     */
    public static final TransitionEffect[] transitionEffects =
    {
        TransitionEffect.WindowEffect_RL,
        TransitionEffect.ExplanationEffect,
        TransitionEffect.SlidingTransitionEffect,
        TransitionEffect.Mohabbate_TB_Effect,
        TransitionEffect.Mohabbate_BT_Effect,
        TransitionEffect.Anjali_BT_Effect,
        TransitionEffect.Anjali_TB_Effect,
        TransitionEffect.Nandu_BT_Effect,
        TransitionEffect.Nandu_TB_Effect,
        TransitionEffect.Nandu_LR_Effect,
        TransitionEffect.Nandu_RL_Effect,
        TransitionEffect.Dhuvada_Effect,
        TransitionEffect.LAXMAN_Effect,
        TransitionEffect.Cross_TB_Effect,
        TransitionEffect.Cross_BT_Effect,
        TransitionEffect.Triangle_BT_Effect,
        TransitionEffect.Triangle_TB_Effect,
        TransitionEffect.NewE1_LEFT_RIGHT,
        TransitionEffect.NewE1_RIGHT_LEFT,
        TransitionEffect.NewE2,
        TransitionEffect.NewE3_TOP_BOTTOM,
        TransitionEffect.NewE3_BOTTOM_TOP,
        TransitionEffect.NewE4_TOP_BOTTOM,
        TransitionEffect.NewE4_BOTTOM_TOP,
        TransitionEffect.NewE5_LEFT_RIGHT,
        TransitionEffect.NewE5_RIGHT_LEFT,
        TransitionEffect.NewE6,
        TransitionEffect.NewE7,
    };

    /**
     * Mask frames for the current mask-based effect. Its updateScale replaces the whole list and
     * render indexes it by frame position. It stays null until the first such updateScale, so that
     * call must come before render.
     */
    private static ArrayList<Bitmap> bitmaps;
    /**
     * Running scale of the current zoom effect, shared by all six zoom constants. updateScale sets
     * the start value and every stepScale call moves both axes by 0.003.
     */
    private static float currXScale = 1.0f, currYScale = 1.0f;

    /**
     * Returns a new bitmap with the same size and config as the input, holding the input scaled by
     * scaleX and scaleY about a pivot picked by anchor. When scaling up, content pushed past the
     * edges is cropped. When scaling down, the uncovered border keeps the new bitmap's initial
     * pixels.
     */
    private static Bitmap scaleBitmap(final Bitmap bitmap,  int anchor, final float scaleX, final float scaleY)
    {
        // The output keeps the input's size, so scaling changes what is visible, not the frame
        // size.
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(resizedBitmap);

        // Scale around the pivot selected by the anchor.
        Matrix matrix = new Matrix();
        // The pivot starts at the top-left corner. An anchor outside 1 to 5 never calls setScale,
        // so the matrix stays identity and the result is an unscaled copy.
        float sourcePosX = 0;
        float sourcePosY = 0;
        // Top-center pivot: Y stays 0, so the top row stays fixed and the image grows or shrinks
        // downward and to both sides.
        if(anchor == 1) //TopCenter
        {
            // Integer division happens before the value is widened to float, so an odd width of
            // 721 gives a pivot X of 360, not 360.5.
            sourcePosX = bitmap.getWidth() / 2;
            matrix.setScale(scaleX, scaleY, sourcePosX, sourcePosY);
        }
        else if(anchor == 2) //CenterCenter
        {
            sourcePosX = bitmap.getWidth() / 2;
            sourcePosY = bitmap.getHeight() / 2;
            matrix.setScale(scaleX, scaleY, sourcePosX, sourcePosY);
        }
        else if (anchor == 3) //BottomCenter
        {
            sourcePosX = bitmap.getWidth() / 2;
            // Bottom-center pivot: scaling up pushes content upward and off the top while the
            // bottom row stays fixed.
            sourcePosY = bitmap.getHeight();
            matrix.setScale(scaleX, scaleY, sourcePosX, sourcePosY);
        }
        else if (anchor == 4) // Right Center
        {
            // Right-center pivot: the right edge stays fixed and scaling up pushes content off the
            // left.
            sourcePosX = bitmap.getWidth();
            sourcePosY = bitmap.getHeight() / 2;
            matrix.setScale(scaleX, scaleY, sourcePosX, sourcePosY);
        }
        else if (anchor == 5) // Left Center
        {
            // Left-center pivot: the left edge stays fixed and scaling up pushes content off the
            // right.
            sourcePosX = 0;
            sourcePosY = bitmap.getHeight() / 2;
            matrix.setScale(scaleX, scaleY, sourcePosX, sourcePosY);
        }

        // The empty bitmap has the original size and Bitmap Config.
        // Here, we draw the Bitmap which we want to resize into the new bitmap through the canvas.
        canvas.drawBitmap(bitmap, matrix, new Paint());

        Log.d("EffectList", "BitmapScaling : " + scaleX);
        return resizedBitmap;
    }

    /**
     * Builds a new pair whose srcBitmap and destBitmap are the two images a mask effect blends.
     * Each image gets the scale 1 + (index + 1) * 0.003 when the neighbouring list entry is a zoom
     * of the matching kind. Neither input pair is changed.
     */
    private static RenderResult resizeEffectPair(RenderResult pair, RenderResult nPair)
    {
        // Precondition: pair.position must be at least 1, and nPair.position + 1 must be a valid
        // listItems index, or the get calls below throw IndexOutOfBoundsException.
        int mPosSrc = pair.position;
        int mPosDest = nPair.position;
        Log.e("EffectList", "PositionEffect : mPosSrc :" + mPosSrc + "\tmPosDest: " + mPosDest);
        RenderResult resizedPair = new RenderResult();
        // The source is matched with the entry just before it and the destination with the entry
        // just after it. So only a zoom-in before the transition or a zoom-out after it is
        // considered.
        EffectFrame effectSrc = Application.getInstance().listItems.get(mPosSrc - 1);
        EffectList.TransitionEffect effect1 = effectSrc.effect;
        EffectFrame effectDest = Application.getInstance().listItems.get(mPosDest + 1);
        EffectList.TransitionEffect effect2 = effectDest.effect;

        // Only zoom-ins affect the source; a zoom-out before the transition leaves the source at
        // scale 1.
        if(effect1 == EffectList.TransitionEffect.ZoomIn_Top ||
            effect1 == EffectList.TransitionEffect.ZoomIn_Bottom ||
            effect1 == EffectList.TransitionEffect.ZoomIn_Center)
        {
            // Example: effectSrc.index 9 gives 1 + 10 * 0.003 = 1.03, the same value stepScale
            // reaches after ten zoom-in frames starting from 1.0.
            float size = 1.0f + (float)(effectSrc.index + 1) * 0.003f;
            // The pivot comes from the zoom constant's anchor, 1 to 3, which is the same pivot
            // stepScale used for that effect.
            resizedPair.srcBitmap = scaleBitmap(pair.srcBitmap, effect1.anchor, size, size);
            Log.e("EffectList", "GetResizeBitmap : " + effect1.label + "\tscale: " + size);
        }
        else
        {
            // No zoom-in comes before, so the same Bitmap object is reused, not copied.
            resizedPair.srcBitmap = pair.srcBitmap;
        }

        // Only zoom-outs affect the destination; a zoom-in after the transition leaves it at scale
        // 1.
        if(effect2 == EffectList.TransitionEffect.ZoomOut_Top ||
            effect2 == EffectList.TransitionEffect.ZoomOut_Bottom ||
            effect2 == EffectList.TransitionEffect.ZoomOut_Center)
        {
            // Example: effectDest.index 29 gives 1 + 30 * 0.003 = 1.09, which is also the start
            // value a ZoomOut updateScale sets for position 29.
            float size = 1.0f + (float)(effectDest.index + 1) * 0.003f;
            // The destination image is taken from nPair.srcBitmap; nPair.destBitmap is not read
            // here.
            resizedPair.destBitmap = scaleBitmap(nPair.srcBitmap, effect2.anchor, size, size);
            Log.w("EffectList", "GetResizeBitmap : " + effect2.label + "\tscale: " + size);
        }
        else
        {
            resizedPair.destBitmap = nPair.srcBitmap;
        }

        return resizedPair;
    }

    /**
     * Produces one frame in which the destination image shows where the mask at this position is
     * opaque and the source shows where it is transparent, with a mix at partly transparent edges.
     * CustomMethods.rotateBitmap turns the mask by rotation, 0 or 180 from the enum, before it is
     * used. Needs bitmaps loaded by the calling constant's updateScale, and position must be below
     * bitmaps.size().
     */
    private static Bitmap applyExplanationEffect(RenderResult pair, RenderResult nPair, int position, int rotation)
    {
        Log.e("EffectList", "ExplanationEffect : " + position);
        // Resizing comes first, so both images already carry any neighbouring zoom scale before
        // masking.
        RenderResult rPair = resizeEffectPair(pair, nPair);

        CustomMethods.logInfo("CreateImages()", "ApplyExplanationEffect_Position : " + position + "*****************\t"+ bitmaps.size());
        // The mask is picked by frame position, so consecutive frames step through the loaded mask
        // sequence.
        Bitmap myBitmap = CustomMethods.rotateBitmap(bitmaps.get(position), rotation);
        // Fixed 720x1280 frame. Images are drawn at the origin without scaling, so larger images
        // are cropped at the right and bottom.
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvasOne = new Canvas(bitmap);
        Paint paintOne = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT multiplies the source's alpha by one minus the mask's alpha. So the source
        // survives only where the mask is transparent, and the mask's colours are discarded.
        paintOne.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvasOne.drawBitmap(rPair.srcBitmap, 0, 0, null);
        // After this draw the frame holds the source with mask-shaped holes.
        canvasOne.drawBitmap(myBitmap, 0, 0, paintOne);
        paintOne.setXfermode(null);
        canvasOne.save();
        canvasOne.restore();

        // Second pass, on a fresh frame of the same size.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint xferPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_ATOP draws the holed source only where the destination has alpha. So the holes show
        // the destination, and the result keeps the destination's own alpha.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // The destination goes down first, as the backdrop the holed source is laid over.
        mCanvas.drawBitmap(rPair.destBitmap, 0, 0, null);
        mCanvas.drawBitmap(bitmap, 0, 0, xferPaint);
        xferPaint.setXfermode(null);
        return result;
    }

    /**
     * Moves the shared zoom scale one step, 0.003 up for zoom-in or down for zoom-out, and renders
     * pair.srcBitmap at that scale about the anchor pivot. Example: after a ZoomIn updateScale
     * sets 1.0, the first three calls give 1.003, 1.006 and 1.009.
     */
    private static Bitmap stepScale(RenderResult pair, boolean zoomIn, int anchor){
        if(zoomIn) {
            currXScale += 0.003f;
            currYScale += 0.003f;
        } else {
            currXScale -= 0.003f;
            currYScale -= 0.003f;
        }

        // A scale at or below zero snaps back to 1.0 instead of drawing an empty or flipped image.
        // From a start of 1.09 that takes more than 360 zoom-out frames.
        if(currXScale <= 0)
            currXScale = 1.0f;
        if(currYScale <= 0)
            currYScale = 1.0f;

        // Always scales the original pair.srcBitmap rather than the previous frame, so the steps
        // do not compound.
        return scaleBitmap(pair.srcBitmap, anchor, currXScale, currYScale);
    }

    /**
     * Produces one frame by masking a single image with the mask at this position. Unlike
     * applyExplanationEffect, no second image sits behind it, so masked-out areas stay
     * transparent. The branch on position picks both the image and the Porter-Duff mode.
     */
    private static Bitmap applyWindowEffect(RenderResult pair, RenderResult nPair, int position){
        Log.w("EffectList", "WindowEffect : " + position);
        RenderResult rPair = resizeEffectPair(pair, nPair);
        // Position must be below the size of the mask set that WindowEffect_RL's updateScale
        // loaded.
        Bitmap myBitmap = bitmaps.get(position);

        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvasOne = new Canvas(bitmap);
        Paint paintOne = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Frame 0: the source with the mask's shape cut out, via DST_OUT.
        if(position == 0){
            paintOne.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvasOne.drawBitmap(rPair.srcBitmap, 0, 0, null);
        }
        else if(position >= 5){
            if(position == 5){
                // Exactly frame 5: CLEAR zeroes the pixels under the drawn mask, whatever the mask
                // holds, leaving that area transparent.
                paintOne.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            else{
                // Frames 6 and later: DST_IN keeps the destination only where the mask is opaque,
                // scaling its alpha by the mask's alpha.
                paintOne.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
            canvasOne.drawBitmap(rPair.destBitmap, 0, 0, null);
        }
        else{
            // Frames 1 to 4: DST_IN keeps the source only inside the mask's opaque area.
            paintOne.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvasOne.drawBitmap(rPair.srcBitmap, 0, 0, null);
        }

        // The mask is drawn last, with the chosen mode, so it cuts the image already on the
        // canvas; the mask's own colours never appear.
        canvasOne.drawBitmap(myBitmap, 0, 0, paintOne);
        return bitmap;
    }

    /**
     * Uses the same position rules and modes as applyWindowEffect. Its frames differ only through
     * the mask set that SlidingTransitionEffect's updateScale loads.
     */
    private static Bitmap applySlidingTransition(RenderResult pair, RenderResult nPair, int position){
        Log.d("EffectList", "SlidingTransitionEffect : " + position);
        RenderResult rPair = resizeEffectPair(pair, nPair);
        Bitmap myBitmap = bitmaps.get(position);

        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        Canvas canvasOne = new Canvas(bitmap);
        Paint paintOne = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Frame 0 cuts the mask out of the source. Frames 1 to 4 keep the source inside the mask.
        // Frame 5 clears the area under the mask on the destination. Frames 6 onward keep the
        // destination inside the mask.
        if(position == 0){
            paintOne.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvasOne.drawBitmap(rPair.srcBitmap, 0, 0, null);
        }
        else if(position >= 5){
            if(position == 5){
                paintOne.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            else{
                paintOne.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            }
            canvasOne.drawBitmap(rPair.destBitmap, 0, 0, null);
        }
        else{
            paintOne.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvasOne.drawBitmap(rPair.srcBitmap, 0, 0, null);
        }

        // Drawn last, so the mask cuts whichever image the branch above placed on the canvas.
        canvasOne.drawBitmap(myBitmap, 0, 0, paintOne);

        return bitmap;
    }

    /**
     * Each constant's render draws one frame, and updateScale resets the shared state render
     * depends on, so updateScale must be called before a run of render calls. In this class anchor
     * is read only for the six zoom constants, where 1, 2 and 3 select the top, center and bottom
     * pivots in scaleBitmap.
     */
    public enum TransitionEffect
    {
        /**
         * Zoom in about the top-center pivot; nPair and pos are ignored.
         */
        ZoomIn_Top(1, "ZoomIn_Top") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return stepScale(pair, true, 1);
            }

            // Starts the zoom at scale 1, so frame n of the run renders at about 1 + n * 0.003.
            // The pair and position arguments are not read.
            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                currXScale = 1.0f;
                currYScale = 1.0f;
                Log.w("EffectList", "******************* GetResizeBitmap : " + this + "\tcurrYScale: " + currYScale);
            }
        },

        /**
         * Zoom in about the center pivot, sharing the same counters as the other zoom constants.
         */
        ZoomIn_Center(2, "ZoomIn_Center") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return stepScale(pair, true, 2);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                currXScale = 1.0f;
                currYScale = 1.0f;
                Log.w("EffectList", "******************* GetResizeBitmap : " + this + "\tcurrYScale: " + currYScale);
            }
        },

        /**
         * Zoom in about the bottom-center pivot.
         */
        ZoomIn_Bottom(3, "ZoomIn_Bottom") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return stepScale(pair, true, 3);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                currXScale = 1.0f;
                currYScale = 1.0f;
                Log.w("EffectList", "******************* GetResizeBitmap : " + this + "\tcurrYScale: " + currYScale);
            }
        },

        /**
         * Zoom out about the top-center pivot, stepping the shared scale down by 0.003 per frame.
         */
        ZoomOut_Top(1, "ZoomOut_Top") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return stepScale(pair, false, 1);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                currXScale = 1.0f;
                currYScale = 1.0f;
                // Starts at 1 + (position + 1) * 0.003, so the scale is back near 1.0 after
                // position + 1 frames. Example: position 29 gives 1.09, and thirty renders bring
                // it to about 1.0.
                currXScale += ((float)(position + 1) * 0.003f);
                currYScale += ((float)(position + 1) * 0.003f);
                Log.w("EffectList", "******************* GetResizeBitmap : " + this + "\tcurrYScale: " + currYScale);
            }
        },

        /**
         * Zoom out about the center pivot.
         */
        ZoomOut_Center(2, "ZoomOut_Center") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return stepScale(pair, false, 2);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                currXScale = 1.0f;
                currYScale = 1.0f;
                currXScale += ((float)(position + 1) * 0.003f);
                currYScale += ((float)(position + 1) * 0.003f);
                Log.w("EffectList", "******************* GetResizeBitmap : " + this + "\tcurrYScale: " + currYScale);
            }
        },

        /**
         * Zoom out about the bottom-center pivot.
         */
        ZoomOut_Bottom(3, "ZoomOut_Bottom") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return stepScale(pair, false, 3);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                currXScale = 1.0f;
                currYScale = 1.0f;
                currXScale += ((float)(position + 1) * 0.003f);
                currYScale += ((float)(position + 1) * 0.003f);
                Log.w("EffectList", "******************* GetResizeBitmap : " + this + "\tcurrYScale: " + currYScale);
            }
        },

        /**
         * Renders through applyWindowEffect with mask set 4, which is reloaded on each
         * updateScale.
         */
        WindowEffect_RL(4, "WindowEffect_RL") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyWindowEffect(pair, nPair, pos);
            }

            // Replaces the shared mask list; every mask effect's render uses whichever set was
            // loaded last.
            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(4);
            }
        },

        /**
         * The two-image mask blend with set 5, unrotated.
         */
        ExplanationEffect(5, "ExplanationEffect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(5);
            }
        },

        /**
         * Sliding transition with mask set 6.
         */
        SlidingTransitionEffect(6, "SlidingTransitionEffect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applySlidingTransition(pair, nPair, pos);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(6);
            }
        },

        /**
         * Mohabbate_TB_Effect and Mohabbate_BT_Effect share mask set 7; the BT constant rotates
         * each mask 180 degrees.
         */
        Mohabbate_TB_Effect(7, "Mohabbate_TB_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(7);
            }
        },

        /**
         * Its anchor value 13 is not the set it loads; the set number is passed as a literal to
         * loadBitmaps.
         */
        Mohabbate_BT_Effect(13, "Mohabbate_BT_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 180);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(7);
            }
        },

        /**
         * Anjali_BT_Effect and Anjali_TB_Effect share set 8; the TB constant rotates each mask 180
         * degrees.
         */
        Anjali_BT_Effect(8, "Anjali_BT_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(8);
            }
        },

        Anjali_TB_Effect(14, "Anjali_TB_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 180);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(8);
            }
        },

        /**
         * Nandu_BT_Effect and Nandu_TB_Effect share set 9; the TB constant rotates each mask 180
         * degrees.
         */
        Nandu_BT_Effect(9, "Nandu_BT_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(9);
            }
        },

        Nandu_TB_Effect(10, "Nandu_TB_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 180);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(9);
            }
        },

        /**
         * Nandu_LR_Effect and Nandu_RL_Effect share set 11; the RL constant rotates each mask 180
         * degrees.
         */
        Nandu_LR_Effect(11, "Nandu_LR_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(11);
            }
        },

        Nandu_RL_Effect(12, "Nandu_RL_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 180);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(11);
            }
        },

        /**
         * Set 15, unrotated.
         */
        Dhuvada_Effect(15, "Dhuvada_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(15);
            }
        },

        /**
         * Set 16, unrotated.
         */
        LAXMAN_Effect(16, "LAXMAN_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(16);
            }
        },

        /**
         * Cross_TB_Effect and Cross_BT_Effect share both set 17 and anchor 17; the BT constant
         * rotates each mask 180 degrees.
         */
        Cross_TB_Effect(17, "Cross_TB_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(17);
            }
        },

        Cross_BT_Effect(17, "Cross_BT_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 180);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(17);
            }
        },

        /**
         * Triangle_BT_Effect and Triangle_TB_Effect share set 18; the TB constant rotates each
         * mask 180 degrees.
         */
        Triangle_BT_Effect(18, "Triangle_BT_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(18);
            }
        },

        Triangle_TB_Effect(18, "Triangle_TB_Effect") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 180);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(18);
            }
        },

        /**
         * Both NewE1 constants use set 19; RIGHT_LEFT rotates each mask 180 degrees.
         */
        NewE1_LEFT_RIGHT(19, "NewE1_LEFT_RIGHT") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(19);
            }
        },

        NewE1_RIGHT_LEFT(19, "NewE1_RIGHT_LEFT") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 180);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(19);
            }
        },

        /**
         * Set 20, unrotated.
         */
        NewE2(20, "NewE2") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(20);
            }
        },

        /**
         * Both NewE3 constants use set 21; BOTTOM_TOP rotates each mask 180 degrees.
         */
        NewE3_TOP_BOTTOM(21, "NewE3_TOP_BOTTOM") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(21);
            }
        },

        NewE3_BOTTOM_TOP(21, "NewE3_BOTTOM_TOP") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 180);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(21);
            }
        },

        /**
         * Both NewE4 constants use set 22; BOTTOM_TOP rotates each mask 180 degrees.
         */
        NewE4_TOP_BOTTOM(22, "NewE4_TOP_BOTTOM") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(22);
            }
        },

        NewE4_BOTTOM_TOP(22, "NewE4_BOTTOM_TOP") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 180);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(22);
            }
        },

        /**
         * Both NewE5 constants use set 23; RIGHT_LEFT rotates each mask 180 degrees.
         */
        NewE5_LEFT_RIGHT(23, "NewE5_LEFT_RIGHT") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(23);
            }
        },

        NewE5_RIGHT_LEFT(23, "NewE5_RIGHT_LEFT") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 180);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(23);
            }
        },

        /**
         * Set 24, unrotated.
         */
        NewE6(24, "NewE6") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(24);
            }
        },

        /**
         * Set 25, unrotated; the semicolon after this constant ends the constant list.
         */
        NewE7(25, "NewE7") {
            @Override
            public Bitmap render(RenderResult pair, RenderResult nPair, int pos) {
                return applyExplanationEffect(pair, nPair, pos, 0);
            }

            @Override
            public void updateScale(RenderResult pair, RenderResult nPair, int position) {
                bitmaps = Application.getInstance().loadBitmaps(25);
            }
        };

        /**
         * Draws the frame for position pos. Zoom constants scale only pair.srcBitmap, while mask
         * constants blend pair and nPair through bitmaps.get(pos).
         */
        public abstract Bitmap render(RenderResult pair, RenderResult nPair, int pos);
        /**
         * Prepares the shared static state for a run of render calls; only the zoom-out constants
         * read position.
         */
        public abstract void updateScale(RenderResult pair, RenderResult nPair, int position);

        /**
         * anchor and label are stored as given. Several constants share an anchor value, so it
         * does not identify a constant.
         */
        TransitionEffect(int anchor, String label) {
            this.anchor = anchor;
            this.label = label;
        }

        /**
         * Pivot selector, 1 to 3, that scaleBitmap uses when the constant is a zoom; for other
         * constants the value is stored but not read in this class.
         */
        int anchor;
        /**
         * Name used in log messages; each constant's label matches its own name.
         */
        String label;
    }
}
