/*
 * Lets the user crop a profile picture to a square oval region and returns it as JPEG bytes. A
 * caller launches it with createLaunchIntent, carrying the image URI as a string; tapping done
 * starts an asynchronous crop whose completion callback shrinks large results to 512 by 512,
 * compresses them and finishes with RESULT_OK and the bytes under EXTRA_CROPPED_PROFILE_IMAGE.
 */
package com.talrimex.mbedriftsnett.activity.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.talrimex.mbedriftsnett.R;
import com.talrimex.mbedriftsnett.view.common.MBToolBar;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;

public class ImageCropperActivity extends AppCompatActivity implements CropImageView.OnCropImageCompleteListener {

    public static final String EXTRA_CROPPED_PROFILE_IMAGE = "EXTRA_CROPPED_PROFILE_IMAGE";

    /**
     * Private, so callers go through createLaunchIntent to supply the image.
     */
    private static final String EXTRA_URL_PROFILE_IMAGE = "EXTRA_URL_PROFILE_IMAGE";

    private static final int PREFERRED_IMAGE_HEIGHT = 512;
    private static final int PREFERRED_IMAGE_WIDTH = 512;

    private CropImageView cropImageView;
    private Uri profileImageUri;

    public static Intent createLaunchIntent(Context context, Uri uri) {
        Intent intent = new Intent(context, ImageCropperActivity.class);
        // Stored as a string and parsed back with Uri.parse in extractImageFromIntent.
        intent.putExtra(EXTRA_URL_PROFILE_IMAGE, uri.toString());
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image);
        configureToolbar();
        bindViews();
        extractImageFromIntent();
        configureCropImageView();
    }

    private void configureToolbar() {
        final MBToolBar toolBar = (MBToolBar) findViewById(R.id.toolbar);
        toolBar.setTitle(getString(R.string.my_profile_crop_profile_image_title));
        toolBar.configure(this);
    }

    private void bindViews() {
        cropImageView = (CropImageView) findViewById(R.id.image_to_crop);
        cropImageView.setOnCropImageCompleteListener(this);
    }

    private void extractImageFromIntent() {
        if (getIntent().hasExtra(EXTRA_URL_PROFILE_IMAGE)) {
            final String imageString = getIntent().getExtras().getString(EXTRA_URL_PROFILE_IMAGE);
            profileImageUri = Uri.parse(imageString);
        }
    }

    private void configureCropImageView() {
        if (profileImageUri != null) {
            // Without the extra no image is loaded, but the view is still configured and done can
            // still be pressed.
            cropImageView.setImageUriAsync(profileImageUri);
        }
        cropImageView.setGuidelines(CropImageView.Guidelines.OFF);
        cropImageView.setMultiTouchEnabled(true);
        cropImageView.setCropShape(CropImageView.CropShape.OVAL);
        // The 1:1 ratio keeps results square, so scaling to 512 by 512 later does not distort
        // them.
        cropImageView.setAspectRatio(1, 1);
        cropImageView.setAutoZoomEnabled(false);
        cropImageView.setMinCropResultSize(5, 5);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.transfer_menu, menu);
        // Reuses the transfer menu, hiding the transfer item and showing only done.
        menu.findItem(R.id.menu_transfer).setVisible(false);
        menu.findItem(R.id.menu_done).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_done:
                saveCroppedImage();
                break;
        }
        // Every item is reported as consumed, including ones not matched above.
        return true;
    }

    private void saveCroppedImage() {
        // The result arrives later in onCropImageComplete, the listener registered in bindViews.
        cropImageView.getCroppedImageAsync();
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        Bitmap croppedImage = view.getCroppedImage();
        // Both sides must exceed 512: a 1024 by 1024 crop becomes 512 by 512, while a crop of 512
        // by 512 or smaller passes unchanged.
        if (croppedImageIsTooLarge(croppedImage)) {
            croppedImage = scaleDownCroppedImage(croppedImage);
        }
        setResult(RESULT_OK, createResultIntent(bos, croppedImage));
        finish();
    }

    @NonNull
    private Intent createResultIntent(ByteArrayOutputStream bos, Bitmap croppedImage) {
        final Intent returnIntent = new Intent();
        returnIntent.putExtra(EXTRA_CROPPED_PROFILE_IMAGE, createByteArray(bos, croppedImage));
        return returnIntent;
    }

    private boolean croppedImageIsTooLarge(Bitmap croppedImage) {
        return croppedImage.getHeight() > PREFERRED_IMAGE_HEIGHT && croppedImage.getWidth() > PREFERRED_IMAGE_WIDTH;
    }

    private static Bitmap scaleDownCroppedImage(Bitmap croppedImage) {
        return Bitmap.createScaledBitmap(croppedImage, PREFERRED_IMAGE_WIDTH, PREFERRED_IMAGE_HEIGHT, true);
    }

    private byte[] createByteArray(ByteArrayOutputStream bos, Bitmap croppedImage) {
        // Quality 100 keeps full JPEG quality, and the whole byte array is put into the result
        // Intent.
        croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return bos.toByteArray();
    }
}
