/*
 * Lets the user take or pick an image, crop it, and save the crop as a PNG before opening the
 * custom skin screen. onCreate checks the launch key and starts either the camera (request 2) or
 * an image picker (request 3). onActivityResult reads the EXIF rotation, runs the result through
 * ImageDetectot and hands its bytes to initCropView, which decodes them into a CropImageView. The
 * save button calls saveCroppedImage, which writes on a worker thread and posts back through
 * mHandler. onDestroy and that worker coordinate through saveRunning and a null mHandler so the
 * cropped bitmap is recycled by one side or the other.
 */
package com.baidu.input;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.SystemPropertiesUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.widget.CropImageView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.diy.DiyUtils;
import com.baidu.util.ImageDetectot;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public final class ImeCropImageActivity extends ImeHomeFinishActivity
{
  /**
   * Request code for the custom skin screen; a RESULT_OK for it in onActivityResult passes OK to
   * this activity's caller and finishes.
   */
  private static final int CUSTOM_SKIN = 15;
  /**
   * Compared with the "key" extra in onCreate and also sent on to ImeCustomSkinActivity; any other
   * value makes onCreate finish at once.
   */
  private static final int KEY = 48424;
  public boolean isTransferMode;
  private Bitmap sourceBitmap;
  private int sampleSize;
  private int rotation = 0;
  private boolean statusBarShown;
  /**
   * Ratio given to CropImageView.setHWScale and used to derive scaledSide; the "hwscale" extra
   * replaces this 0.6 default in transfer mode.
   */
  private float hwscale = 0.6F;
  private int maxSide;
  private int scaledSide;
  CropImageView cropView;
  private ContentResolver mContentResolver;
  private ProgressDialog saveDialog;
  /**
   * True while a save is under way so repeated save clicks are ignored; cleared after a failed
   * write or on the next onResume, such as on return from the custom skin screen.
   */
  public boolean isSaving;
  private Uri outputUri = null;
  private Bitmap bitmapToSave = null;
  private Bitmap.CompressFormat outputFormat;
  /**
   * Main-thread handler for save results; onDestroy sets it to null under the activity lock to
   * tell a still-running save thread that the screen is gone.
   */
  private Handler mHandler = new Handler();
  /**
   * Guarded by the activity lock; true from the start of a save until its write ends, so onDestroy
   * can leave bitmap recycling to the worker.
   */
  private boolean saveRunning;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getIntent().getIntExtra("key", 0) != KEY)
      finish();
    else {
      this.isTransferMode = false;
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      Intent intent;
      if (getIntent().getBooleanExtra("transfer", false)) {
        this.hwscale = getIntent().getFloatExtra("hwscale", 0.6F);
        this.isTransferMode = true;

        // Type 0, the default, asks the camera to write straight to the file named by the "output"
        // extra; any other type opens a picker limited to images.
        if (getIntent().getIntExtra("type", 0) == 0) {
          String outputPath = getIntent().getStringExtra("output");
          intent = new Intent("android.media.action.IMAGE_CAPTURE");
          intent.putExtra("output", Uri.fromFile(new File(outputPath)));
          try {
            startActivityForResult(intent, 2);
          } catch (ActivityNotFoundException e) {
            ToastUtil.showTextRes(this, R.string.unable_to_start_camera, Toast.LENGTH_SHORT);
            finish();
          }
        }
        else
          try {
            intent = new Intent("android.intent.action.PICK");
            intent.setType("image/*");
            startActivityForResult(intent, 3);
          }
          catch (Exception ex) {
            finish();
          }
      }
      else {
        finish();
      }
    }
  }

  @Override
  protected void onStop()
  {
    super.onStop();
    // Stopping without finishing, as when the camera or picker covers this screen, drops transfer
    // mode.
    if ((!isFinishing()) && (this.isTransferMode))
      this.isTransferMode = false;
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.isSaving)
      this.isSaving = false;
  }

  private void readRotation(String path) {
    try {
      ExifInterface exif = new ExifInterface(path);

      // A missing tag defaults to 1, the normal orientation, which falls to a rotation of 0; an
      // IOException from the reader leaves the earlier rotation unchanged.
      int orientation = exif.getAttributeInt("Orientation", 1);
      
      switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        this.rotation = 90;
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        this.rotation = 180;
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        this.rotation = 270;
        break;
      default:
        this.rotation = 0;
      }
    }
    catch (IOException e) {
    }
  }

  @Override
  protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
    int status = -1;
    switch (resultCode) {
    case RESULT_CANCELED:
      // Cancelling the camera or picker closes this screen, while a cancelled custom skin screen
      // leaves it open for another try.
      switch (requestCode) {
      case 2:
      case 3:
        finish();
        break;
      }
      break;
    case RESULT_OK:
      switch (requestCode) {
      case 2:
      case 3:
        String cropPath = FilesManager.getInstance().getCachePath("cropImg");
        readRotation(cropPath);
        ImageDetectot imgDetector = new ImageDetectot(data, cropPath);

        status = imgDetector.check(null, this);
        // check returns -1 on failure; any other status minus one becomes the decode sample size,
        // so a status of 3 gives a sample size of 2.
        switch (status) {
        case -1:
          finish();
          break;
        default:
          byte[] srcBytes = imgDetector.src;
          byte sampleSize = (byte)(status - 1);
          initCropView(srcBytes, sampleSize);
        }

        // The detector is closed and the cache file deleted on both branches, after any bytes have
        // already been passed to initCropView.
        imgDetector.close();
        
        File f = new File(cropPath);
        if (f.exists()) {
          FileUtils.delete(f);
        }
        break;
      // Only a successful custom skin screen reports RESULT_OK to this activity's caller.
      case 15:
        setResult(RESULT_OK);
        finish();
      }
    }
  }

  private final void initCropView(byte[] srcBytes, byte sampleSize)
  {
    this.mContentResolver = getContentResolver();

    this.cropView = new CropImageView(this);
    this.cropView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    this.cropView.setPadding(0, 0, 0, 0);
    this.cropView.setHWScale(this.hwscale);
    setContentView(this.cropView);

    ProgressDialog dialog = new ProgressDialog(this);
    dialog.setMessage(getString(R.string.theme_crop_preparing));
    dialog.setIndeterminate(true);
    dialog.setCancelable(false);
    AcgfontUtils.showDialog(dialog);

    // The bound is 80 percent of the larger default keyboard side: with width 1080 and height 800
    // that gives 864, and scaledSide at hwscale 0.6 is 518.4 truncated to 518.
    int maxSide = (int)(0.8F * (Global.keyboardHeightDefault > Global.keyboardWidthDefault ? Global.keyboardHeightDefault : Global.keyboardWidthDefault));
    int scaledSide = (int)(maxSide * this.hwscale);
    Uri outputUri = Uri.parse("file://" + FilesManager.getInstance().getFilePath("cropImg"));

    this.maxSide = maxSide;
    this.scaledSide = scaledSide;
    this.sampleSize = sampleSize;
    this.outputUri = outputUri;

    if (this.outputUri != null) {
      this.outputFormat = Bitmap.CompressFormat.PNG;
    }

    BitmapFactory.Options opt = null;
    // Options are built only for a sample size above 1; a size of 2 decodes at half width and half
    // height, while 0 or 1 decodes at full size with null options.
    if (this.sampleSize > 1) {
      opt = new BitmapFactory.Options();
      opt.inSampleSize = this.sampleSize;
    }
    if (srcBytes != null) {
      try {
        this.sourceBitmap = BitmapFactory.decodeByteArray(srcBytes, 0, srcBytes.length, opt);
      }
      catch (Exception e) {
      }
    }
    // A null bitmap covers null bytes, a swallowed decode exception and data BitmapFactory cannot
    // read; in each case the preparing dialog is dismissed before finishing.
    if (this.sourceBitmap == null) {
      dialog.dismiss();
      finish();
    }
    else {
      this.statusBarShown = SystemPropertiesUtils.isOppoHeteromorphism(this);
      // The window goes fullscreen unless the SystemPropertiesUtils check returns true, in which
      // case the status bar stays visible.
      if (!this.statusBarShown) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
      }
      // The EXIF angle read in onActivityResult is passed to the view before the bitmap is set.
      this.cropView.setRotate(this.rotation);
      this.cropView.setCropImage(this.sourceBitmap);
      this.cropView.setOnBackButtonClickListener(new CropImageView.OnBackButtonClickListener() {
        @Override
        public void onBackButtonClick() {
          ImeCropImageActivity.this.setResult(RESULT_CANCELED);
          ImeCropImageActivity.this.finish();
        }
      });
      this.cropView.setOnSaveButtonClickListener(new CropImageView.OnSaveButtonClickListener() {
        @Override
        public void onSaveButtonClick(Bitmap result) {
          ImeCropImageActivity.this.saveCroppedImage(result);
        }
      });
      dialog.dismiss();
    }
  }

  private void saveCroppedImage(Bitmap result) {
    // A click is ignored when no crop view exists or a save is already running.
    if ((this.cropView == null) || (this.isSaving)) {
      return;
    }
    this.isSaving = true;
    this.saveDialog = new ProgressDialog(this);
    this.saveDialog.setMessage(getString(R.string.theme_photo_saving));
    this.saveDialog.setIndeterminate(true);
    this.saveDialog.setCancelable(false);
    AcgfontUtils.showDialog(this.saveDialog);
    this.bitmapToSave = result;
    // saveRunning is set under the lock before the thread starts, so onDestroy cannot see a
    // started save as idle.
    synchronized (this) { this.saveRunning = true; }

    new Thread(new Runnable() {
      @Override
      public void run() {
        if (ImeCropImageActivity.this.outputUri != null) {
          OutputStream outputStream = null;
          boolean failed = false;
          try {
            outputStream = ImeCropImageActivity.this.mContentResolver.openOutputStream(ImeCropImageActivity.this.outputUri);
            if (outputStream != null) {
              // PNG ignores the quality argument, so 0 still writes lossless output; a null stream
              // skips the write without counting as a failure.
              ImeCropImageActivity.this.bitmapToSave.compress(ImeCropImageActivity.this.outputFormat, 0, outputStream);
              outputStream.close();
            }
          } catch (IOException e) {
            failed = true;
          }
          finally {
            IOUtils.closeQuietly(outputStream);
          }
          final boolean saveFailed = failed;
          
          // Reading mHandler under the same lock as onDestroy means either this thread recycles
          // the bitmap after destroy, or the posted task and onDestroy handle it, with isRecycled
          // checks stopping a second recycle.
          synchronized (ImeCropImageActivity.this) {
            ImeCropImageActivity.this.saveRunning = false;
            if (ImeCropImageActivity.this.mHandler == null) {
              if ((ImeCropImageActivity.this.bitmapToSave != null) && (!ImeCropImageActivity.this.bitmapToSave.isRecycled())) {
                ImeCropImageActivity.this.bitmapToSave.recycle();
              }
            } else {
              ImeCropImageActivity.this.mHandler.post(new Runnable() {
                @Override
                public void run() {
                  if ((!ImeCropImageActivity.this.isFinishing()) && (ImeCropImageActivity.this.saveDialog != null)) {
                    ImeCropImageActivity.this.saveDialog.dismiss();
                  }

                  if ((ImeCropImageActivity.this.bitmapToSave != null) && (!ImeCropImageActivity.this.bitmapToSave.isRecycled())) {
                    ImeCropImageActivity.this.bitmapToSave.recycle();
                  }

                  // A failed write clears isSaving so the save button works again.
                  if (saveFailed) {
                    ImeCropImageActivity.this.isSaving = false;
                    return;
                  }

                  // On success the custom skin screen opens with the same launch key, and its
                  // result comes back as request 15 in onActivityResult.
                  Intent intent = new Intent();
                  intent.setClass(ImeCropImageActivity.this, ImeCustomSkinActivity.class);
                  intent.putExtra("key", ImeCropImageActivity.KEY);
                  intent.putExtra("custom_skin_type", 0);
                  ImeCropImageActivity.this.startActivityForResult(intent, ImeCropImageActivity.CUSTOM_SKIN);
                }
              });
            }
          }
        }
      }
    }).start();
  }

  @Override
  protected boolean shouldFinishWhenHome() {
    return true;
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    Handler handler;
    boolean running;
    // Swapping out the handler and reading saveRunning in one locked block pairs with the worker's
    // locked block.
    synchronized (this) {
      handler = this.mHandler;
      this.mHandler = null;
      running = this.saveRunning;
    }
    if (handler != null) {
      // Removing callbacks drops a posted save result that has not run yet, so its dialog work and
      // activity launch do not happen after destroy.
      handler.removeCallbacksAndMessages(null);
    }
    if ((this.saveDialog != null) && (this.saveDialog.isShowing())) {
      this.saveDialog.dismiss();
      this.saveDialog = null;
    }
    // While a save is still running, the worker recycles the bitmap itself once it sees the null
    // handler.
    if ((!running) && (this.bitmapToSave != null) && (!this.bitmapToSave.isRecycled())) {
      this.bitmapToSave.recycle();
      this.bitmapToSave = null;
    }
    DiyUtils.showPendingUserModeGuide();
  }

}
