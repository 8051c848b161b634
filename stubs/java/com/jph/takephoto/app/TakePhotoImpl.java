// Stand-in for TakePhoto's TakePhotoImpl (com.jph.takephoto), which no registry here serves: picks
// an image with Android's own ACTION_GET_CONTENT picker, crops it in-process to the CropOptions
// (centre crop to the aspect ratio, then scale to outputX x outputY) and writes a JPEG to the
// requested Uri before calling takeSuccess; a cancelled pick calls takeCancel, a failure takeFail.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.TResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The user never picks the crop area here, since the centred rectangle is cut without any crop
 * screen, while the TakePhoto library opens a crop activity (the system's or its own) for the user
 * to frame the image.
 */
public class TakePhotoImpl implements TakePhoto {
    public static final int PICK_FROM_GALLERY_WITH_CROP = 1005;

    private final Activity activity;
    private final TakeResultListener listener;
    private Uri outPutUri;
    private CropOptions cropOptions;

    public TakePhotoImpl(Activity activity, TakeResultListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            outPutUri = savedInstanceState.getParcelable("outPutUri");
            cropOptions = (CropOptions) savedInstanceState.getSerializable("cropOptions");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("outPutUri", outPutUri);
        outState.putSerializable("cropOptions", cropOptions);
    }

    @Override
    public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
        this.outPutUri = outPutUri;
        this.cropOptions = options;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, PICK_FROM_GALLERY_WITH_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PICK_FROM_GALLERY_WITH_CROP) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            listener.takeCancel();
            return;
        }
        if (data == null || data.getData() == null) {
            listener.takeFail(TResult.of(null), "No image was picked");
            return;
        }
        try {
            cropTo(data.getData(), outPutUri, cropOptions);
        } catch (IOException e) {
            listener.takeFail(TResult.of(null), e.getMessage());
            return;
        }
        String path = ContentResolver.SCHEME_FILE.equals(outPutUri.getScheme()) ? outPutUri.getPath() : outPutUri.toString();
        listener.takeSuccess(TResult.of(path));
    }

    private void cropTo(Uri source, Uri target, CropOptions options) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        Bitmap bitmap;
        try (InputStream in = resolver.openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new IOException("Not an image: " + source);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (options.getAspectX() > 0 && options.getAspectY() > 0) {
            // The largest centred rectangle with the requested aspect ratio.
            int h = Math.max(1, width * options.getAspectY() / options.getAspectX());
            int w = width;
            if (h > height) {
                h = height;
                w = Math.max(1, height * options.getAspectX() / options.getAspectY());
            }
            bitmap = Bitmap.createBitmap(bitmap, (width - w) / 2, (height - h) / 2, w, h);
        }
        if (options.getOutputX() > 0 && options.getOutputY() > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, options.getOutputX(), options.getOutputY(), true);
        }
        try (OutputStream out = openOutput(resolver, target)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** A file Uri is written directly (its folder made if missing); others through the resolver. */
    private static OutputStream openOutput(ContentResolver resolver, Uri target) throws IOException {
        if (ContentResolver.SCHEME_FILE.equals(target.getScheme())) {
            File file = new File(target.getPath());
            file.getParentFile().mkdirs();
            return new FileOutputStream(file);
        }
        return resolver.openOutputStream(target);
    }
}
