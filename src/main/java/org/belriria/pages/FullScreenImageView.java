/*
 * Shows one image full screen with zoom and lets the user download or share it. onCreate reads the
 * URL and download headers from the intent and loads the image with Picasso, scaled to a fixed
 * width. The share and download buttons appear once loading succeeds or fails. Both buttons pass
 * the stored fields to FileUtils.startDownload, and the share flag records which button ran last
 * so that onRequestPermissionsResult can repeat that action after a grant.
 */
package org.belriria.pages;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.FileUtils;
import org.belriria.utils.TouchImageView;

public class FullScreenImageView extends Activity {

    private String imageUrl, contentDisposition, mimeType, userAgent;
    private boolean share = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_view);

        ImageView imShare = findViewById(R.id.share);
        ImageView imDownload = findViewById(R.id.download);
        final TouchImageView img = findViewById(R.id.touchImageView);
        final ProgressBar progressBar = findViewById(R.id.progressBar);
        final TextView progressBarTextView = findViewById(R.id.progressBarTextView);

        progressBarTextView.setTypeface(ConfigurationUtils.getCommonLabelFont(this, "Shabnam_Bold.ttf"));
        // Zoom is limited to between the fitted size (1x) and five times that size.
        img.setMaxZoom(5f);
        img.setMinZoom(1f);

        imageUrl = getIntent().getStringExtra("image");
        userAgent = getIntent().getStringExtra("userAgent");
        contentDisposition = getIntent().getStringExtra("contentDisposition");
        mimeType = getIntent().getStringExtra("mimeType");

        // Both caches are bypassed, so each opening fetches the image from the network and nothing
        // is kept in memory.
        Picasso.with(this)
                .load(imageUrl)
                .transform(new Transformation() {

                    @Override public Bitmap transform(Bitmap source) {
                        // Scales to a width of 1080 px and keeps the aspect ratio. For example, a
                        // 2000x1000 source gives a ratio of 0.5 and a 1080x540 result; smaller
                        // images are scaled up in the same way.
                        int targetWidth = 1080;
                        double aspectRatio = (double) source.getHeight() / source.getWidth();
                        int targetHeight = (int) (targetWidth * aspectRatio);
                        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                        if (result != source) {
                            // Same bitmap is returned if sizes are the same
                            source.recycle();
                        }
                        return result;
                    }

                    // The key identifies this transformation to Picasso's caching, so it has to
                    // change if the transform's output changes.
                    @Override public String key() {
                        return "cropPosterTransformation";
                    }
                })
                .networkPolicy(NetworkPolicy.NO_CACHE)
                .placeholder(R.mipmap.no_image_no)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(img, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        progressBarTextView.setVisibility(View.GONE);
                        imShare.setVisibility(View.VISIBLE);
                        imDownload.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        // On failure the image is requested again without the transform or cache
                        // policies. The buttons are shown whatever the outcome of that retry.
                        Picasso.with(FullScreenImageView.this)
                                .load(imageUrl)
                                .into(img);
                        progressBar.setVisibility(View.GONE);
                        progressBarTextView.setVisibility(View.GONE);
                        imShare.setVisibility(View.VISIBLE);
                        imDownload.setVisibility(View.VISIBLE);
                    }
                });


        findViewById(R.id.back)
                .setOnClickListener(view -> finish());
        imShare.setOnClickListener(view -> {
            // share is set before the download starts, so a permission grant handled below resumes
            // as a share rather than a plain download.
            share = true;
            Snackbar.make(this.getWindow().getDecorView(), "باز ارسال محتوا...", Snackbar.LENGTH_LONG).show();
            FileUtils.startDownload(FullScreenImageView.this, imageUrl, userAgent, contentDisposition, mimeType, true);
        });
        imDownload.setOnClickListener(view -> {
            share = false;
            FileUtils.startDownload(FullScreenImageView.this, imageUrl, userAgent, contentDisposition, mimeType);
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant of the first permission triggers a retry. Any request code is accepted, so
        // any grant that arrives here repeats the last button's action.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            FileUtils.startDownload(this, imageUrl, userAgent, contentDisposition, mimeType, share);
    }
}
