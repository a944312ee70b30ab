/*
 * Scans a set-up QR code that holds JSON with base_url and url web addresses. It saves both to
 * shared preferences, resets the AppsConstant URLs and opens MainActivity. The camera view is
 * built only after camera permission is granted, either at creation or in the permission result,
 * and it runs between onResume and onPause. Any code that is not JSON or lacks valid addresses
 * shows a prompt, and scanning goes on.
 */
package org.belriria.pages;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;
import org.belriria.library.R;
import org.belriria.utils.AppsConstant;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.NameStrings;
import org.belriria.utils.Utils;

public class QRScannerActivity extends Activity implements ZXingScannerView.ResultHandler{
    /**
     * Stays null until init runs, so resume and pause leave the camera alone until permission is
     * granted.
     */
    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if(ConfigurationUtils.isCameraPermissionGranted(this)) {
            init();

        }
    }

    private void init(){
        setContentView(R.layout.qr_scanner_activity);
        mScannerView = findViewById(R.id.scanner);
        ((TextView) findViewById(R.id.scanner_text)).setTypeface(ConfigurationUtils.getLabelFont(this));
    }
    @Override
    public void onResume() {
        super.onResume();
        if(mScannerView == null)
            return;
        // The handler is set before the camera starts, so each decoded code reaches handleResult.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(mScannerView == null)
            return;
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result rawResult) {
        String text = rawResult.getText();
        try {
            // Text that is not JSON throws here; JSON without both addresses fails the check below
            // and takes the same path.
            JSONObject jo = new JSONObject(text);
            String baseUrl = jo.optString("base_url");
            String url = jo.optString("url");
            // Only web addresses replace the saved ones: any other code is not the set-up code.
            if (!URLUtil.isNetworkUrl(baseUrl) || !URLUtil.isNetworkUrl(url))
                throw new JSONException("not the set-up code");
            ConfigurationUtils.setSharedPreferenceValue(QRScannerActivity.this, NameStrings.baseUrl, baseUrl);
            ConfigurationUtils.setSharedPreferenceValue(QRScannerActivity.this, NameStrings.appUrl, url);
            AppsConstant.getInstance().resetUrls();
        } catch (JSONException e) {
            // the saved addresses stay; scanning goes on
            Utils.showMessage(getString(R.string.scan_qr), this);
            mScannerView.resumeCameraPreview(this);
            return;
        }
        // Opens MainActivity with the new addresses saved, and closes the scanner.
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        finish();
        // resumes scanning
        mScannerView.resumeCameraPreview(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Checks only the first grant result, whatever the request code.
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED){
            init();
        }

    }
}
