/*
 * Robolectric tests of the QR set-up path. One checks that an enterprise launch with no saved base
 * address sends MainActivity to QRActivity. The other follows QRActivity's scan button into
 * QRScannerActivity, grants the camera permission, and feeds handleResult real ZXing results.
 * Those results are made by scan, which encodes a string as a QR image and decodes it back. The
 * test then checks the stored base address, the service and login URLs in AppsConstant, and the
 * switch to MainActivity.
 */
package org.belriria.pages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import org.belriria.AppTestBase;
import org.belriria.BelririaApplication;
import org.belriria.library.R;
import org.belriria.utils.AppsConstant;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.NameStrings;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrSetUpTest extends AppTestBase {

    /** What the scanner's camera would read off a printed QR code of text. */
    private static Result scan(String text) throws Exception {
        // Encodes the text as a 300 by 300 module matrix; true marks a dark module.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        int[] pixels = new int[300 * 300];
        // Turns each module into an opaque black or white ARGB pixel, stored row-major at y * 300
        // + x.
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                pixels[y * 300 + x] = matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        // Decoding through HybridBinarizer yields the same kind of Result a camera frame would
        // give handleResult.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels))));
    }

    @Test
    public void enterpriseLaunchWithoutAddressesOpensTheQrSetUp() {
        BelririaApplication._isBusinessVersion = true;
        // An empty base URL counts as no saved address; with the business flag set, main must
        // forward to QRActivity and finish.
        ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.baseUrl, "");
        ConfigurationUtils.setSharedPreferenceValue(app, NameStrings.fromIntro, "x");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(QRActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void scannedCodeSavesTheAddressesAndOpensTheApp() throws Exception {
        QRActivity qr = Robolectric.buildActivity(QRActivity.class).setup().get();
        // The scan button starts QRScannerActivity, whose intent is taken from the queue and used
        // to build it.
        qr.findViewById(R.id.start_scan).performClick();
        Intent next = shadowOf(qr).getNextStartedActivity();
        assertEquals(QRScannerActivity.class.getName(), next.getComponent().getClassName());

        QRScannerActivity scanner = Robolectric.buildActivity(QRScannerActivity.class, next).setup().get();
        // The scanner view is only created once the camera permission is granted.
        assertNull(scanner.findViewById(R.id.scanner));
        answerPermissions(scanner, true);
        assertNotNull(scanner.findViewById(R.id.scanner));

        String service = backend.getUrl() + "/org7";
        String client = backend.getUrl() + "/org7/app";
        // a code without both addresses changes nothing, and scanning goes on
        scanner.handleResult(scan("{\"url\": \"" + client + "\"}"));
        // baseUrl still holds the backend URL the test base stored, and the scanner keeps running.
        assertEquals(backend.getUrl(), ConfigurationUtils.getSharedPreferenceValue(app, NameStrings.baseUrl));
        assertFalse(scanner.isFinishing());
        scanner.handleResult(scan("{\"base_url\": \"" + service + "\", \"url\": \"" + client + "\"}"));
        assertEquals(service, ConfigurationUtils.getSharedPreferenceValue(app, NameStrings.baseUrl));
        assertEquals(service, AppsConstant.getInstance().getMainServiceUrl());
        // The login URL is built on the client address: client .../org7/app gives
        // .../org7/app/ws/login.
        assertEquals(client + "/ws/login", AppsConstant.getInstance()._URL_LOGIN);
        assertEquals(MainActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }
}
