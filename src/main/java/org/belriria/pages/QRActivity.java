/*
 * Shows the prompt screen of the QR set-up flow, with its font and sizes scaled to the device; the
 * scan button closes this screen and opens QRScannerActivity.
 */
package org.belriria.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.belriria.library.R;
import org.belriria.utils.ConfigurationUtils;

public class QRActivity extends Activity{
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.qr_activity);
        // Finishing before starting the scanner keeps this prompt off the back stack.
        findViewById(R.id.start_scan).setOnClickListener(view -> {
            finish();
            startActivity(new Intent(this, QRScannerActivity.class));
        });
        ((Button)findViewById(R.id.start_scan)).setTypeface(ConfigurationUtils.getLabelFont(this));
        ((TextView) findViewById(R.id.scanner_text)).setTypeface(ConfigurationUtils.getLabelFont(this));
        // Text size in pixels is the size difference times START_SIZE, scaled up by 1.2.
        float size = ConfigurationUtils.getTextSizeDifferent(this) * ConfigurationUtils.START_SIZE * 1.2f;
        ((TextView) findViewById(R.id.scanner_text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        ImageView scanner = findViewById(R.id.scanner);
        int width = ConfigurationUtils.getScreenWidth(this);
        int height = ConfigurationUtils.getScreenHeight(this);
        // Sizes the scanner image as fractions of the screen, 672/720 of the width and 485/1200 of
        // the height; for example, a 1080 by 1920 screen gives 1008 by 776 pixels.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width * 672 / 720, height * 485 / 1200);
        scanner.setLayoutParams(layoutParams);
    }
}
