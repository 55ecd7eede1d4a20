/*
 * Test screen that runs when the cancel text is tapped. It draws a bundled demo image and a logo
 * resized to 340 by 135 onto a 720 by 1280 bitmap and shows the result in the image view.
 */
package com.melsazo.lyricalvideostatusmakerapp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsazo.lyricalvideostatusmakerapp.Utils.CustomMethods;

public class DemoActivity extends AppCompatActivity {

    int counter = 0;
    private TextView progressText;
    public static String VIDEO_TAG = "DemoActivityVideo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo);
        final EditText edTitle = (EditText) findViewById(R.id.edTitle);
        final EditText edColor1 = (EditText) findViewById(R.id.edColor1);
        final EditText edColor2 = (EditText) findViewById(R.id.edColor2);
        final TextView txtCancel = (TextView) findViewById(R.id.txtCancel);
        final ImageView image = (ImageView) findViewById(R.id.imgView);
        final ImageView background = (ImageView) findViewById(R.id.imgView1);
        progressText = (TextView) findViewById(R.id.progressBar);

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decoded again on every tap, so each tap produces a fresh result bitmap.
                Bitmap demoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.demo1);
                Bitmap logoBitmap = CustomMethods.resizeBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.logo), 340, 135);
                edColor1.getText().toString();
                edColor2.getText().toString();

                // The demo image is drawn at the origin without scaling, so any of its pixels
                // beyond 720 by 1280 are clipped.
                Bitmap result = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(result);
                canvas.drawBitmap(demoBitmap, 0f, 0f, null);
                // Right-aligns the logo to the demo image's width, not the canvas width. With a
                // 720-pixel demo and a 340-pixel logo, x is 380. If the demo is wider than 720,
                // the logo lands partly or wholly off the canvas.
                canvas.drawBitmap(logoBitmap, demoBitmap.getWidth() - logoBitmap.getWidth(), 0f, null);
                image.setImageBitmap(result);

            }
        });

    }

}
