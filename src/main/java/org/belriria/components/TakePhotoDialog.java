/*
 * Shows a bottom-anchored panel offering camera, gallery or file as sources for a WebView file
 * chooser. Each choice launches an activity for a result on the owning MainActivity, using
 * MainActivity's request codes, so MainActivity receives the result. Before launching, each choice
 * sets MainActivity's _noPause flag and dismisses the dialog. The camera goes through a permission
 * callback stored on MainActivity. Back, or a tap on the backdrop, closes the dialog and starts
 * NoneAc.
 */
package org.belriria.components;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Objects;

import org.belriria.library.R;
import org.belriria.pages.MainActivity;
import org.belriria.pages.NoneAc;
import org.belriria.utils.ConfigurationUtils;
import org.belriria.utils.IntentUtils;
import org.belriria.utils.NameStrings;
import org.belriria.utils.SettingsManager;

public class TakePhotoDialog extends Dialog {

    private ImageView btnCamera, btnGallery, btnFile;
    private final MainActivity _context;
    private final WebChromeClient.FileChooserParams fileChooserParams;
    private float fSize;
    public MainActivity.ExtraActivityResult _ExtraActivityResult;

    public void openn() {
        // Shows the bottom sheet on the activity's own fragment manager under a fixed tag.
        SelectFileSheet sf = new SelectFileSheet(_context);
        sf.show(_context.getSupportFragmentManager(), "add_sheet_fragment");
    }

    public TakePhotoDialog(final MainActivity context, WebChromeClient.FileChooserParams fileChooserParams) {
        super(context, R.style.CustomDialogTheme);
        this.fileChooserParams = fileChooserParams;
        this._context = context;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.take_a_photo_form);
        LinearLayout llPhotoTake = findViewById(R.id.llPhotoTake);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llPhotoTake.getLayoutParams();
        // fSize is the text-size factor times START_SIZE, and the labels later get two thirds of
        // it. For example, a product of 30 gives 20 via float division.
        fSize = ConfigurationUtils.getTextSizeDifferent(context);
        fSize *= ConfigurationUtils.START_SIZE;
        params.width = ConfigurationUtils.getScreenWidth(context);
        params.height = LinearLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        llPhotoTake.setLayoutParams(params);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_up);
        // The backdrop tint is applied 200 ms later, while the panel slides up.
        findViewById(R.id.llPhotoTakeDialog).startAnimation(anim);
        new Handler().postDelayed(() -> findViewById(R.id.llPhotoTake).setBackgroundColor(Color.parseColor("#803C3C3C")), 200);
        // A tap on the backdrop behaves like back, so it also starts NoneAc.
        findViewById(R.id.llPhotoTake).setOnClickListener(view -> onBackPressed());

        findViewById(R.id.btnCamera).setOnClickListener(btnCameraClick);
        findViewById(R.id.btnGallery).setOnClickListener(btnGalleryClick);
        findViewById(R.id.btnFile).setOnClickListener(btnFileClick);

        // A new LayoutParams replaces the window attributes with bottom gravity and with the
        // dim-behind bit cleared.
        WindowManager.LayoutParams windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        this.getWindow().setAttributes(windowParams);
        Objects.requireNonNull(this.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCanceledOnTouchOutside(false);
        ViewGroup vg = findViewById(R.id.llPhotoTake);
        ConfigurationUtils.initTypefacesAndSize(vg, ConfigurationUtils.getLabelFont(context), fSize / 3 * 2);
    }

    private final View.OnClickListener btnFileClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.setType("*/*");
            // Multiple selection is allowed only when the chooser mode is MODE_OPEN_MULTIPLE.
            // fileChooserParams must be non-null here.
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
            _context._noPause = true;
            i.setAction(Intent.ACTION_GET_CONTENT);
            // Any MIME type is allowed, and the result comes back under REQUEST_CODE_File.
            _context.startActivityForResult(Intent.createChooser(i,
                    "Select File"), MainActivity.REQUEST_CODE_File);
            dismiss();
        }
    };

    private final View.OnClickListener btnCameraClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The callback is installed on MainActivity, which routes permission results to it,
            // before the permission check so that a later permission result can still open the
            // camera. It clears itself first, so it runs at most once, and on denial the dialog
            // stays open.
            _context._ExtraActivityResult = (requestCode, permissions, grantResults) -> {
                _context._ExtraActivityResult = null;
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                    dismiss();
                }
            };
            // With the permission already granted, the camera opens at once and the dialog closes;
            // the callback installed above stays on MainActivity in that case.
            if (ConfigurationUtils.isPermissionGranted(_context, Manifest.permission.CAMERA)) {
                openCamera();
                dismiss();
            }
        }
    };


    private final View.OnClickListener btnGalleryClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent();
            i.setType("image/*");
            // The gallery path mirrors the file path but limits the type to images.
            i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE);
            _context._noPause = true;
            i.setAction(Intent.ACTION_GET_CONTENT);
            // The result comes back under REQUEST_CODE_LOLIPOP.
            _context.startActivityForResult(Intent.createChooser(i,
                    "Select File"), MainActivity.REQUEST_CODE_LOLIPOP);
            dismiss();
        }
    };

    private void openCamera() {
        // On API 23 and up, IntentUtils starts the capture and returns the photo URI. The crop
        // flag and that URI are stored in preferences for reading after the result. The returned
        // URI must be non-null, since toString is called on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ConfigurationUtils.setBooleanSharedPreferenceValue(_context, NameStrings.crop, true);
            _context._noPause = true;
            _context.takePhotoURI = IntentUtils.openCameraIntent(_context, MainActivity.SELECT_CAMERA);
            ConfigurationUtils.setSharedPreferenceValue(_context, NameStrings.accountant_pic, _context.takePhotoURI.toString());
            ConfigurationUtils.hideKeyboard(_context, _context.getCurrentFocus());
            return;
        }
        // Below API 23, the capture is written to a content URI whose path is saved under
        // IMAGE_CAPTURE_SAVED before launch.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri = IntentUtils.getImageContentUri(_context);
        SettingsManager.getInstance(_context)
                .saveString("IMAGE_CAPTURE_SAVED", uri.getPath());
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        _context._noPause = true;
        try {
            takePictureIntent.putExtra("return-data", true);
            _context.startActivityForResult(takePictureIntent, MainActivity.SELECT_CAMERA);
        } catch (ActivityNotFoundException e) {
            // Do nothing for now
        }
    }


    @Override
    public void onBackPressed() {
        // The dialog closes first, and then NoneAc is started with request code 0.
        super.onBackPressed();
        Intent i = new Intent(_context, NoneAc.class);
        _context.startActivityForResult(i, 0);
    }
}
