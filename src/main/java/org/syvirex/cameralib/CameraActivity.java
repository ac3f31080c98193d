/*
 * Runs a landscape, full-screen camera screen that photographs a card or body parts, hands each
 * capture to the current IARCameraStep, and can show a 3D model preview in a GLSurfaceView. Clicks
 * are posted to mHandler with the view id as the message code, and the handler forwards them to
 * currentStep on the main looper. resize computes a centered square capture rect, and
 * onPictureTaken later uses its proportions to crop each picture. GenerateModelTask builds a
 * QuaveNiaRenderer from a texture in the background, and SaveBitmapTask writes a PNG and reports
 * the file to a step. The activity ends with a scanned QR value or with cancellation through
 * setResult.
 */
package org.syvirex.cameralib;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quavenia.android.QuaveNiaRenderer;
import com.google.android.cameraview.CameraView;
import com.google.zxing.client.android.CaptureActivity;
import com.zentelio.miniworld.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.syvirex.ARCamera.smartcropper.view.CropImageView;
import org.syvirex.lib.ActivityUtils;
import org.syvirex.lib.CommonNatives;
import org.syvirex.lib.FileUtils;
import org.syvirex.lib.GameBaseActivity;
import org.syvirex.lib.ImageUtil;
import org.syvirex.lib.ToastCompat;

public final class CameraActivity extends Activity implements View.OnClickListener {

  private static final String TAG = CameraActivity.class.getSimpleName();
  private static final int REQUEST_CODE_CAMERA = 1;

  /**
   * Handler message codes share the msg.what space with the R.id values that onClick posts, so
   * each must differ from every click id handled in the switch.
   */
  private static final int MSG_BLINK_CAPTURE_TIPS = 5;
  private static final int MSG_FINISH_CAPTURE = 4;
  private static final int MSG_ON_POST_COMPRESS = 3;

  private static final int MSG_FINISH_SCAN_QRCODE = 2;
  /**
   * Taken from the image_filename extra in onCreate, and left empty when the extra is absent.
   */
  String imageFilename;

  private GLSurfaceView glSurfaceViewPreview;
  /**
   * Counts blink ticks since blinkPreviewText reset it; the handler stops rescheduling once the
   * count reaches 5.
   */
  private int blinkCount;
  /**
   * The step that receives every dispatched click and capture event; onCreate always starts it at
   * cardPhotographStep.
   */
  IARCameraStep currentStep;
  /**
   * Chosen in onCreate from photograph_mode: the front step for RESTORE_HEAD, the back step for
   * RESTORE_HEAD_FRONT and RESTORE_HEAD_FRONT_BACK, and the head step otherwise.
   */
  IARCameraStep lastBodyStep;
  AsyncTask<?, ?, ?> generateModelTask;
  /**
   * Each flag lets onCameraOpened report its camera-open event at most once per activity instance.
   */
  private boolean isStartedCardCameraStatistic;
  private boolean isStartedBodyCameraStatistic;

  /**
   * Written by resize from the capture rect: its width over the display width, its height over the
   * display height, and its height over the preview height implied by the camera aspect ratio.
   * onPictureTaken scales these onto the picture.
   */
  double widthPercentage, heightPercentage, cameraHeightPercentage;
  int shorterSize, longerSize;

  View layoutPreview;
  CameraView cameraView;
  View imgHelp;
  View layoutLeft;
  MaskView maskView;
  TextView tvPreview;
  View layoutMiddle;
  View layoutScanQRCode;
  View layoutProcessing;
  View tvCancel;
  TextView tvLastStep;
  TextView tvNextStep;
  View tvFirstStep, tvSecondStep, tvThirdStep;
  View layoutSwitchMode;
  View layoutSwitchToCard;
  View layoutSwitchToPartial;
  View layoutCapture;
  ViewGroup layoutGLSurfaceView;
  TextView tvCaptureTips;
  ImageView imgSwitchToCard;
  ImageView imgSwitchToPartial;
  ImageView imgCaptureShape;
  TextView tvCurrentPhotograph;
  TextView tvProcessingTips;

  CameraView.Callback mCallback;
  /**
   * The four steps receive the activity at construction, are created before onCreate runs, and are
   * reused for the activity's whole life; currentStep and lastBodyStep each point at one of them.
   */
  final IARCameraStep cardPhotographStep = new CardPhotographStep(this);
  final IARCameraStep headPhotographStep = new HeadPhotographStep(this);
  final IARCameraStep frontPhotographStep = new FrontPhotographStep(this);
  final IARCameraStep backPhotographStep = new BackPhotographStep(this);
  /**
   * All four are recycled together in onDestroy.
   */
  Bitmap cropBitmap, syntheticBitmap, headFrontBitmap, headBitmap;

  CropImageView cropImageView;
  View pb;

  /**
   * Set true in onPictureTaken when a picture passes the crop check, and false when it is rejected
   * or cannot be decoded.
   */
  boolean hasCaptured = false;
  boolean hasSetRenderer;
  /**
   * Static, so it is shared by all instances; it picks which Lua calls openGuideWindow and
   * finishActivity issue.
   */
  static boolean sLuaEnableMVCShop = true;

  /**
   * Bound to the main looper, so step methods called here run on the UI thread, and a click's step
   * method runs only after the click handler that posted it has returned. Any throwable from a
   * step is logged, and the message still counts as handled.
   */
  Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
    @Override public boolean handleMessage(Message msg) {
      try {
        switch (msg.what) {
          // The cases keyed by view id come from onClick and onBackPressed, and each one forwards
          // to the matching currentStep method.
          case R.id.arcamera_layout_scan_qrcode: {
            currentStep.scanQRCode();
            break;
          }
          case R.id.arcamera_tv_cancel: {
            currentStep.finishActivity();
            break;
          }
          case R.id.arcamera_img_ar_help: {
            currentStep.openGuideWindow();
            break;
          }
          case R.id.arcamera_layout_switch_to_card_photograph: {
            currentStep.switchMode(false);
            break;
          }
          case R.id.arcamera_layout_switch_to_partial_photograph: {
            currentStep.switchMode(true);
            break;
          }
          case R.id.arcamera_layout_capture: {
            currentStep.capture();
            break;
          }
          case R.id.arcamera_tv_last_step: {
            currentStep.lastStep();
            break;
          }
          case R.id.arcamera_tv_next_step: {
            currentStep.nextStep();
            break;
          }
          case MSG_ON_POST_COMPRESS: {
            // Expects msg.obj to hold the saved image path as a String.
            String imagePath = (String) msg.obj;
            currentStep.onSaveBitmap(new File(imagePath));
            break;
          }
          case MSG_FINISH_CAPTURE: {
            // capture() sets flash mode 0 before taking the picture; this case restores mode 3
            // once the shot is accepted, then lets the step move on.
            cameraView.setFlash(3);
            currentStep.finishCapture();
            break;
          }
          case MSG_BLINK_CAPTURE_TIPS: {
            // Starting from 0, the ticks set blinkCount to 1 (invisible), 2 (visible), 3
            // (invisible) and 4 (visible), each 100 ms apart; at 5 nothing is scheduled, so the
            // tips end visible.
            blinkCount++;
            if (blinkCount >= 5) {
              break;
            }
            tvCaptureTips.setVisibility(blinkCount % 2 == 0 ? View.VISIBLE : View.INVISIBLE);
            mHandler.sendEmptyMessageDelayed(MSG_BLINK_CAPTURE_TIPS, 100);
            break;
          }
          case MSG_FINISH_SCAN_QRCODE: {
            // Returns the scanned text to the caller under qrcode_value and closes with the fade
            // animation.
            Intent data = new Intent();
            data.putExtra("qrcode_value", (String) msg.obj);
            setResult(RESULT_OK, data);
            finish();
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            break;
          }
          default: {
            // Returning false lets the Handler fall back to its own handleMessage for codes not
            // listed here.
            return false;
          }
        }
      } catch (Throwable e) {
        Log.e(TAG, "handleMessage(): ", e);
      }
      return true;
    }
  });
  /**
   * needAdaptation matches these entries as substrings of Build.MODEL, so any model name that
   * contains one of them qualifies.
   */
  private static final String[] NEED_ADAPTATION_MODEL = new String[] { "BLA-AL00", "MIX" };

  private static void setEnableMVCShop(boolean shouldEnable) {
    sLuaEnableMVCShop = shouldEnable;
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The activity is registered with ActivityUtils here and removed at the end of onDestroy.
    ActivityUtils.addActivity(this);
    // requestWindowFeature must come before setContentView, which runs below.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    // Devices on the adaptation list keep the default system UI flags and get the
    // AndroidWorkaround setup further down instead.
    boolean needAdaptation = needAdaptation();
    if (!needAdaptation) {
      if (Build.VERSION.SDK_INT >= 21) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
      }
    }
    setContentView(R.layout.activity_camera);
    Intent intent = getIntent();
    // initView fills cameraView and the other view fields, so it must run before addCallback and
    // everything below that uses them.
    initView();
    // The 3D preview draws the bundled model, whose buffers load in the background.
    QuaveNiaRenderer.loadObj2Buffer(this);

    mCallback = new CameraViewCallBack();
    cameraView.addCallback(mCallback);
    // Missing extras fall back to an empty filename and photograph mode 0.
    imageFilename = intent != null && getIntent().hasExtra("image_filename")
        ? intent.getStringExtra("image_filename") : "";
    int currentPhotograph = intent != null ? intent.getIntExtra("photograph_mode", 0) : 0;

    // With no intent nothing is cleared; an intent without clear_old defaults to true.
    boolean clearOld = intent != null && intent.getBooleanExtra("clear_old", true);
    currentStep = cardPhotographStep;
    if (clearOld) {
      // photograph modes 3..6 drop the cached images they are about to retake
      switch (currentPhotograph) {
        // CARD and RESTORE_NONE delete the head image and then fall through to delete the three
        // head-front images as well. RESTORE_HEAD deletes only those three, and RESTORE_HEAD_FRONT
        // deletes only the front-back image.
        case IARCameraStep.PHOTOGRAPH_MODE_CARD:
        case IARCameraStep.PHOTOGRAPH_MODE_RESTORE_NONE: {
          FileUtils.delete(FileUtils.getDataPath(this)
              + IARCameraStep.FILENAME_HEAD);
        }
        case IARCameraStep.PHOTOGRAPH_MODE_RESTORE_HEAD: {
          FileUtils.delete(FileUtils.getDataPath(this)
              + IARCameraStep.FILENAME_HEAD_FRONT);
          FileUtils.delete(FileUtils.getDataPath(this)
              + IARCameraStep.FILENAME_HEAD_FRONT_FAKE);
          FileUtils.delete(FileUtils.getDataPath(this)
              + IARCameraStep.FILENAME_HEAD_FRONT_BACK);
          break;
        }
        case IARCameraStep.PHOTOGRAPH_MODE_RESTORE_HEAD_FRONT: {
          FileUtils.delete(FileUtils.getDataPath(this)
              + IARCameraStep.FILENAME_HEAD_FRONT_BACK);
          break;
        }
      }
    }
    // Any throwable while choosing steps is swallowed, leaving the card step current.
    try {
      switch (currentPhotograph) {
        case IARCameraStep.PHOTOGRAPH_MODE_RESTORE_HEAD: {
          lastBodyStep = frontPhotographStep;
          break;
        }
        case IARCameraStep.PHOTOGRAPH_MODE_RESTORE_HEAD_FRONT:
        case IARCameraStep.PHOTOGRAPH_MODE_RESTORE_HEAD_FRONT_BACK: {
          lastBodyStep = backPhotographStep;
          break;
        }
        default: {
          lastBodyStep = headPhotographStep;
          break;
        }
      }

      // Every mode other than CARD and DEFAULT starts the card step in partial mode, the same call
      // the switch-to-partial click makes.
      if (currentPhotograph != IARCameraStep.PHOTOGRAPH_MODE_CARD
          && currentPhotograph != IARCameraStep.PHOTOGRAPH_MODE_DEFAULT) {
        cardPhotographStep.switchMode(true);
      }
    } catch (Throwable ignored) {
    }

    if (needAdaptation) {
      // The layout is requested again on each system UI visibility change, so the content is
      // measured against the new bar state.
      AndroidWorkaround.assistActivity(findViewById(android.R.id.content));
      getWindow().getDecorView().
          setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
        @Override public void onSystemUiVisibilityChange(int visibility) {
          getWindow().getDecorView().requestLayout();
        }
      });
    }
  }

  @Override public void onBackPressed() {
    // Back uses the same path as the cancel button, so the current step decides how to finish.
    mHandler.sendEmptyMessage(R.id.arcamera_tv_cancel);
  }

  public static int getResourceId(Context context, String name, String type) {
    // Looks the id up by name at runtime; getIdentifier returns 0 when no resource of that name
    // and type exists.
    return context.getResources().getIdentifier(name, type, context.getPackageName());
  }

  /**
   * Called once from onCreate after setContentView; later methods assume these fields are set.
   */
  private void initView() {
    cameraView = (CameraView) findViewById(R.id.arcamera_camera_view);
    maskView = (MaskView) findViewById(R.id.arcamera_mask_view);
    cropImageView = (CropImageView) findViewById(R.id.arcamera_crop_image_view);
    layoutMiddle = findViewById(R.id.arcamera_layout_middle);
    imgCaptureShape = (ImageView) findViewById(R.id.arcamera_layout_capture_shape);
    tvCaptureTips = (TextView) findViewById(R.id.arcamera_tv_capture_tips);

    RelativeLayout layoutTop = (RelativeLayout) findViewById(
        getResourceId(this, "arcamera_layout_ar_help", "id"));
    TextView tvTitle = (TextView) findViewById(getResourceId(this, "arcamera_tv_title", "id"));
    imgHelp = (ImageView) findViewById(getResourceId(this, "arcamera_img_ar_help", "id"));
    layoutLeft = findViewById(R.id.arcamera_layout_left);
    tvFirstStep = (TextView) findViewById(R.id.arcamera_tv_first_step);
    tvSecondStep = (TextView) findViewById(R.id.arcamera_tv_second_step);
    tvThirdStep = (TextView) findViewById(R.id.arcamera_tv_third_step);
    layoutPreview = findViewById(R.id.arcamera_layout_preview);
    layoutGLSurfaceView = (ViewGroup) findViewById(R.id.arcamera_layout_gl_surface_view);
    tvPreview = (TextView) findViewById(R.id.arcamera_tv_preview);
    tvLastStep = (TextView) findViewById(R.id.arcamera_tv_last_step);
    tvNextStep = (TextView) findViewById(R.id.arcamera_tv_next_step);
    tvCancel = findViewById(getResourceId(this, "arcamera_tv_cancel", "id"));
    layoutSwitchMode = findViewById(R.id.arcamera_layout_switch_photograph_mode);
    layoutSwitchToCard = findViewById(R.id.arcamera_layout_switch_to_card_photograph);
    layoutSwitchToPartial = findViewById(R.id.arcamera_layout_switch_to_partial_photograph);
    imgSwitchToCard = (ImageView) findViewById(R.id.arcamera_img_switch_to_card_photograph);
    imgSwitchToPartial =
        (ImageView) findViewById(R.id.arcamera_img_switch_to_partial_photograph);
    layoutCapture = findViewById(getResourceId(this, "arcamera_layout_capture", "id"));
    tvCurrentPhotograph = (TextView) findViewById(R.id.arcamera_tv_current_photograph);
    layoutScanQRCode = findViewById(R.id.arcamera_layout_scan_qrcode);
    TextView tvScanQRCode = (TextView) findViewById(R.id.arcamera_tv_scan_qrcode);

    layoutProcessing = findViewById(R.id.arcamera_layout_progress_bar);
    pb = (ProgressBar) findViewById(R.id.arcamere_progress_bar);
    tvProcessingTips = (TextView) findViewById(R.id.arcamera_tv_processing_tips);

    // resize runs here, after the views it sizes have been looked up, and again on every
    // configuration change.
    resize();

    tvTitle.setText(CommonNatives.GetS(20213));
    tvCaptureTips.setText(CommonNatives.GetS(20325));
    tvCurrentPhotograph.setText(CommonNatives.GetS(20323));
    tvScanQRCode.setText(CommonNatives.GetS(20326));
    String lastText = CommonNatives.GetS(20327), nextText = CommonNatives.GetS(3772);
    tvLastStep.setText(lastText);
    tvNextStep.setText(nextText);
    // When either label has four or more characters, both buttons get zero width and weight 1, so
    // they split their row equally instead of keeping their layout widths.
    if (lastText.length() >= 4 || nextText.length() >= 4) {
      LinearLayout.LayoutParams params =
          new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
      tvLastStep.setLayoutParams(params);
      tvNextStep.setLayoutParams(params);
    }
    // Every click lands in onClick, which posts the view id to mHandler.
    imgHelp.setOnClickListener(this);
    tvLastStep.setOnClickListener(this);
    tvNextStep.setOnClickListener(this);
    tvCancel.setOnClickListener(this);
    layoutScanQRCode.setOnClickListener(this);
    layoutCapture.setOnClickListener(this);
    layoutSwitchToCard.setOnClickListener(this);
    layoutSwitchToPartial.setOnClickListener(this);
  }

  /**
   * Recomputes the capture rect and the side panel widths for the new display size.
   */
  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    resize();
  }

  /**
   * Uses the shorter display side as the square capture size and splits the remaining length
   * between the left and right panels. For a 2160x1080 display the rect is (540, 0, 1620, 1080),
   * each side panel is 540 wide, widthPercentage is 0.5 and heightPercentage is 1.0. With a 16:9
   * camera aspect ratio the preview height is 1215, giving a cameraHeightPercentage of about
   * 0.889.
   */
  private void resize() {
    View layoutRight = findViewById(getResourceId(this, "arcamera_layout_right", "id"));
    int dispWidth = getResources().getDisplayMetrics().widthPixels;
    int dispHeight = getResources().getDisplayMetrics().heightPixels;
    final int surfaceHeight = Math.min(dispHeight, dispWidth);
    shorterSize = surfaceHeight;
    final int surfaceWidth = Math.max(dispHeight, dispWidth);
    DisplayMetrics displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int maxWidth, actualHeight;
    maxWidth = displayMetrics.widthPixels;
    // This is the height the preview would have if it filled the window width at the camera's
    // aspect ratio.
    actualHeight = (int) (maxWidth / cameraView.getAspectRatio().toFloat());
    if (maskView != null) {
      // With the factor 0.0 this is always 0, so the rect spans the full shorter side vertically.
      int maskHeight = (int) Math.floor(1.0f * surfaceHeight * 0.0f);
      // square capture area centered horizontally on the screen
      Rect rect = new Rect(
          (displayMetrics.widthPixels - surfaceHeight)
              >>> 1,
          maskHeight,
          ((displayMetrics.widthPixels
              - surfaceHeight)
              >>> 1) + surfaceHeight,
          surfaceHeight - maskHeight);
      Log.d(TAG, "resize(): screenCenterRect = " + rect);
      maskView.setCenterRect(rect);

      widthPercentage = (rect.right * 1.0f - rect.left) / dispWidth;
      heightPercentage = (rect.bottom * 1.0f - rect.top) / dispHeight;
      cameraHeightPercentage = (rect.bottom * 1.0f - rect.top) / actualHeight;
    }
    // The middle column matches the square capture width, and the left and right columns each take
    // half of the leftover length.
    layoutMiddle.getLayoutParams().width = surfaceHeight;
    layoutLeft.getLayoutParams().width = (surfaceWidth - surfaceHeight) >>> 1;
    layoutRight.getLayoutParams().width = (surfaceWidth - surfaceHeight) >>> 1;
  }

  /**
   * Shows the processing overlay, and when the GL ES version check passes it replaces any earlier
   * surface in layoutGLSurfaceView with a new one driving renderer. The overlay is hidden again in
   * either case, but only a non-null renderer updates the preview caption.
   */
  final void setRenderer(GLSurfaceView.Renderer renderer, int previewStringId) {
    layoutProcessing.setVisibility(View.VISIBLE);
    tvProcessingTips.setText(R.string.arcamera_be_generating_model);
    ActivityManager activityManager =
        (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
    ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
    final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 20000;
    if (supportsEs2) {
      if (layoutGLSurfaceView == null) {
        layoutGLSurfaceView =
            (ViewGroup) findViewById(R.id.arcamera_layout_gl_surface_view);
      }
      // Removing the old views first keeps a single preview surface in the container.
      layoutGLSurfaceView.removeAllViews();
      glSurfaceViewPreview = new GLSurfaceView(this);
      glSurfaceViewPreview.setZOrderOnTop(true);
      glSurfaceViewPreview.getHolder().setFormat(PixelFormat.RGBA_8888);
      // The EGL client version and config chooser must be set before setRenderer, because
      // GLSurfaceView rejects them once a renderer is set.
      glSurfaceViewPreview.setEGLContextClientVersion(2);
      // The config asks for 8-bit RGBA, a 16-bit depth buffer and no stencil; the alpha channel,
      // together with RGBA_8888 and setZOrderOnTop, lets the surface sit above the window with
      // transparent areas.
      glSurfaceViewPreview.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
      glSurfaceViewPreview.setRenderer(renderer);
      // Frames are drawn only when requested or when the surface changes, not continuously.
      glSurfaceViewPreview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
      glSurfaceViewPreview.setLayoutParams(
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
      layoutGLSurfaceView.addView(glSurfaceViewPreview);
    }
    if (renderer != null) {
      tvPreview.setText(previewStringId);
      layoutProcessing.setVisibility(View.GONE);
    } else {
      layoutProcessing.setVisibility(View.GONE);
    }
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    // HOME is reported as consumed; every other key gets the default handling.
    return keyCode == KeyEvent.KEYCODE_HOME || super.onKeyDown(keyCode, event);
  }

  /**
   * Builds a QuaveNiaRenderer off the UI thread from a single texture source, then mounts it in a
   * fresh GLSurfaceView with the same setup as setRenderer.
   */
  final class GenerateModelTask extends AsyncTask<Void, Void, GLSurfaceView.Renderer> {

    private Bitmap textureBitmap;
    private int previewStringId;
    private String textureFilePath;
    /**
     * The weak references are taken from the activity fields when the task is constructed, so
     * views created later are not seen, and the task does not keep these views alive.
     */
    private WeakReference<ViewGroup> layoutGLSurfaceView =
        new WeakReference<ViewGroup>(CameraActivity.this.layoutGLSurfaceView);
    private WeakReference<View> layoutSwitchMode =
        new WeakReference<View>(CameraActivity.this.layoutSwitchMode);
    private WeakReference<View> layoutProcessing =
        new WeakReference<View>(CameraActivity.this.layoutProcessing);
    private WeakReference<TextView> tvPreview =
        new WeakReference<TextView>(CameraActivity.this.tvPreview);
    private WeakReference<TextView> tvProcessingTips =
        new WeakReference<TextView>(CameraActivity.this.tvProcessingTips);
    private WeakReference<GLSurfaceView> glSurfaceViewPreview =
        new WeakReference<GLSurfaceView>(CameraActivity.this.glSurfaceViewPreview);

    GenerateModelTask() {
    }

    /**
     * An empty path decodes the default skin resource right away on the constructing thread;
     * otherwise the path is kept for doInBackground to check.
     */
    GenerateModelTask(String texturePath, int previewStringId) {
      this();
      this.previewStringId = previewStringId;
      if (TextUtils.isEmpty(texturePath)) {
        textureBitmap = BitmapFactory.decodeResource(getResources(), R.raw.arcamera_texture_default_ar_skin);
      } else {
        this.textureFilePath = texturePath;
      }
    }

    /**
     * With assets true, the named asset is decoded now and any failure falls back to the default
     * skin; with assets false, the name is treated as a file path.
     */
    GenerateModelTask(String filename, int previewStringId, boolean assets) {
      this();
      this.previewStringId = previewStringId;
      if (!assets) {
        this.textureFilePath = filename;
      } else {
        try (InputStream in = getResources().getAssets().open(filename)) {
          textureBitmap = BitmapFactory.decodeStream(in);
        } catch (Throwable e) {
          textureBitmap =
              BitmapFactory.decodeResource(getResources(), R.raw.arcamera_texture_default_ar_skin);
        }
      }
    }

    GenerateModelTask(Bitmap bitmap, int previewStringId) {
      this();
      this.textureBitmap = bitmap;
      this.previewStringId = previewStringId;
    }

    /**
     * Cancels whatever task the activity's generateModelTask field holds, then hides the mode
     * switch and shows the progress overlay.
     */
    @Override protected void onPreExecute() {
      if (generateModelTask != null) {
        generateModelTask.cancel(true);
      }
      layoutSwitchMode.get().setVisibility(View.GONE);
      layoutProcessing.get().setVisibility(View.VISIBLE);
      tvProcessingTips.get().setText(R.string.arcamera_be_generating_model);
    }

    /**
     * Clears every weak reference, after which each get() returns null, so nothing after this call
     * may use them.
     */
    private void destroy() {
      layoutGLSurfaceView.clear();
      layoutSwitchMode.clear();
      layoutProcessing.clear();
      tvPreview.clear();
      tvProcessingTips.clear();
      glSurfaceViewPreview.clear();
    }

    /**
     * Picks the texture source in order: a decoded bitmap first, then the file path if that file
     * exists, and otherwise the default skin resource.
     */
    @Override protected GLSurfaceView.Renderer doInBackground(Void... ignore) {
      if (textureBitmap != null) {
        return new QuaveNiaRenderer(CameraActivity.this, textureBitmap);
      } else {
        if (TextUtils.isEmpty(textureFilePath) || !new File(textureFilePath).exists()) {
          return new QuaveNiaRenderer(CameraActivity.this, R.raw.arcamera_texture_default_ar_skin);
        } else {
          return new QuaveNiaRenderer(CameraActivity.this, textureFilePath);
        }
      }
    }

    @Override protected void onCancelled() {
      // On cancellation the surface container is emptied and the caption restored, so no partly
      // built preview stays on screen.
      layoutGLSurfaceView.get().removeAllViews();
      tvPreview.get().setText(CommonNatives.GetS(previewStringId));
      layoutProcessing.get().setVisibility(View.GONE);
      destroy();
    }

    /**
     * When the GL check passes and renderer is null, the method returns inside the try; the
     * caption and overlay lines at the end run only for a non-null renderer or when the GL check
     * fails.
     */
    @Override protected void onPostExecute(GLSurfaceView.Renderer renderer) {
      ActivityManager activityManager = (ActivityManager) CameraActivity.this.getSystemService(Context.ACTIVITY_SERVICE);
      ConfigurationInfo configurationInfos = activityManager.getDeviceConfigurationInfo();
      final boolean supportsEs2 = configurationInfos.reqGlEsVersion >= 20000;
      if (supportsEs2) {
        try {
          layoutSwitchMode.get().setVisibility(View.VISIBLE);
          ViewGroup layoutGLSurfaceView = this.layoutGLSurfaceView.get();
          GLSurfaceView surfaceViewPreview = glSurfaceViewPreview.get();
          // If the weak reference has been cleared, the container is found again by id and wrapped
          // in a new reference.
          if (layoutGLSurfaceView == null) {
            this.layoutGLSurfaceView.clear();
            layoutGLSurfaceView =
                (ViewGroup) CameraActivity.this.findViewById(R.id.arcamera_layout_gl_surface_view);
            this.layoutGLSurfaceView = new WeakReference<ViewGroup>(layoutGLSurfaceView);
          }
          if (renderer == null) {
            return;
          }
          layoutGLSurfaceView.removeAllViews();
          surfaceViewPreview = new GLSurfaceView(CameraActivity.this);
          surfaceViewPreview.setZOrderOnTop(true);
          surfaceViewPreview.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
          surfaceViewPreview.getHolder().setFormat(PixelFormat.RGBA_8888);
          surfaceViewPreview.setEGLContextClientVersion(2);
          surfaceViewPreview.setRenderer(renderer);
          surfaceViewPreview.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
          surfaceViewPreview.setLayoutParams(
              new FrameLayout.LayoutParams(
                  FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
          layoutGLSurfaceView.addView(surfaceViewPreview);
        } catch (Exception e) {
          Log.e(TAG, "onPostExecute(): ", e);
        }
      }
      if (renderer != null) {
        tvPreview.get().setText(CommonNatives.GetS(previewStringId));
        layoutProcessing.get().setVisibility(View.GONE);
        destroy();
      } else {
        layoutProcessing.get().setVisibility(View.GONE);
      }
    }
  }

  /**
   * Registered in onCreate and removed in onDestroy; the CameraView delivers camera-open and
   * picture events here.
   */
  private class CameraViewCallBack extends CameraView.Callback {
    @Override public void onCameraOpened(CameraView cameraView) {
      super.onCameraOpened(cameraView);

      try {
        layoutCapture.setEnabled(true);
        cameraView.setAutoFocus(true);
        // Reports the first camera open with the card step current and the first with any other
        // step, each at most once.
        if (!isStartedCardCameraStatistic && currentStep == cardPhotographStep) {
          CommonNatives.CallLuaString("statisticsGameEvent(50001, \"%d\", 3)");
          isStartedCardCameraStatistic = true;
        }
        if (!isStartedBodyCameraStatistic && currentStep != cardPhotographStep) {
          CommonNatives.CallLuaString("statisticsGameEvent(50001, \"%d\", 4)");
          isStartedBodyCameraStatistic = true;
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }

    @Override public void onCameraClosed(CameraView cameraView) {
      super.onCameraClosed(cameraView);
    }

    /**
     * Decodes the JPEG bytes, rotates and crops the region that matches the on-screen capture
     * rect, then hands it to cropImageView. An accepted crop posts MSG_FINISH_CAPTURE, while a
     * rejected or undecodable picture brings back the capture controls.
     */
    @Override public void onPictureTaken(CameraView cameraView, byte[] data) {
      Bitmap bitmap = null;
      try {
        if (data != null) {
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inPreferredConfig = Bitmap.Config.ARGB_8888;
          int MB = data.length >>> 20;
          if (MB >= 3) {
            options.inSampleSize = 4;
          } else if (MB == 2) {
            options.inSampleSize = 2;
          } else {
            options.inSampleSize = 4;
          }
          options.inSampleSize = 2;
          // Decoding uses inSampleSize 2, so a 4000x3000 picture becomes 2000x1500 before
          // cropping.
          bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        }
        // A null bitmap, from missing or undecodable data, resets hasCaptured and brings back the
        // mask and capture button so the user can shoot again.
        if (bitmap == null) {
          hasCaptured = false;
          layoutCapture.setEnabled(true);
          cropImageView.setVisibility(View.GONE);
          maskView.setVisibility(View.VISIBLE);
          layoutCapture.setVisibility(View.VISIBLE);
          ToastCompat.makeText(CameraActivity.this, "???", Toast.LENGTH_SHORT).show();
          return;
        }
        // The bitmap is rotated by the angle FileUtil.getRotateDegree returns for these bytes, so
        // the crop below works on the upright image.
        int rotateDegree = FileUtil.getRotateDegree(data);
        if (rotateDegree != 0) {
          bitmap = FileUtil.rotateBitmap(rotateDegree, bitmap);
        }
        // Maps the capture rect's fractions onto the picture. On a 2000x1500 bitmap, with
        // widthPercentage 0.5, heightPercentage 1.0 and cameraHeightPercentage 0.889, offsetX is
        // 500, offsetY is 0, cropWidth is 1000 and cropHeight is 1334.
        int offsetX = (int) Math.floor(bitmap.getWidth() * (1 - widthPercentage) / 2);
        int offsetY = (int) Math.floor(bitmap.getHeight() * (1 - heightPercentage) / 2);
        int cropWidth = (int) Math.ceil(bitmap.getWidth() * widthPercentage);
        int cropHeight = (int) Math.ceil(bitmap.getHeight() * cameraHeightPercentage);
        // offsetY doubles as padding: the crop starts padding pixels left of offsetX, widens by
        // padding on each side (capped at the bitmap width) and grows padding pixels taller. In
        // the example padding is 0, which gives createBitmap(bitmap, 500, 0, 1000, 1334).
        int padding = offsetY;
        Bitmap cropBitmap = Bitmap.createBitmap(bitmap,
            offsetX - padding, padding,
            cropWidth + 2 * padding > bitmap.getWidth() ? bitmap.getWidth() : cropWidth + 2 * padding,
            cropHeight + padding);
        cropImageView.setImageToCrop(cropBitmap);
        // The crop is accepted when either cropImageView check passes; acceptance shows the crop
        // view and hides the mask and the capture button.
        if (cropImageView.canRightCrop() || cropImageView.checkMinDistances(20)) {
          cropImageView.setVisibility(View.VISIBLE);
          layoutCapture.setEnabled(false);
          maskView.setVisibility(View.GONE);
          layoutCapture.setVisibility(View.INVISIBLE);
          hasCaptured = true;
          mHandler.sendEmptyMessage(MSG_FINISH_CAPTURE);
        } else {
          // A rejected crop shows a hint and restores the mask and capture button for another try.
          String hint = CommonNatives.GetS(20297);
          hasCaptured = false;
          layoutCapture.setEnabled(true);
          cropImageView.setVisibility(View.GONE);
          maskView.setVisibility(View.VISIBLE);
          layoutCapture.setVisibility(View.VISIBLE);
          ToastCompat.makeText(CameraActivity.this, hint, Toast.LENGTH_SHORT).show();
        }
      } catch (Throwable e) {
        e.printStackTrace();
      }
    }
  }

  @Override protected void onResume() {
    super.onResume();
    // Permission is requested on every resume before the camera starts; if the start fails, only a
    // toast is shown and the screen stays open.
    requestCameraPermission();

    try {
      cameraView.start();
    } catch (Throwable e) {
      Log.e(TAG, "onResume(): ", e);
      ToastCompat.makeText(getApplicationContext(), "Fail to open camera, try restart game and enter again", Toast.LENGTH_SHORT).show();
    }

    // The GL preview follows the activity lifecycle only while the left panel is visible and
    // hasSetRenderer is true.
    if (layoutLeft != null && layoutLeft.getVisibility() == View.VISIBLE) {
      if (hasSetRenderer && glSurfaceViewPreview != null) {
        glSurfaceViewPreview.onResume();
      }
    }
  }

  @Override protected void onPause() {
    try {
      // The camera is stopped before super.onPause, the reverse of the order used in onResume.
      cameraView.stop();
    } catch (Throwable e) {
      Log.e(TAG, "onPause(): ", e);
      ToastCompat.makeText(getApplicationContext(), "onPause()", Toast.LENGTH_SHORT).show();
    }
    super.onPause();
    if (layoutLeft != null && layoutLeft.getVisibility() == View.VISIBLE) {
      if (hasSetRenderer && glSurfaceViewPreview != null) {
        glSurfaceViewPreview.onPause();
      }
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    try {
      // Removing the callback first keeps open and picture events from reaching this activity
      // while it is torn down; clearing mHandler drops pending blink, capture and scan messages so
      // none of them run against destroyed views.
      cameraView.removeCallback(mCallback);
      cameraView.stop();
      ImageUtil.recycle(cropBitmap, syntheticBitmap, headBitmap, headFrontBitmap);
      if (generateModelTask != null) {
        generateModelTask.cancel(true);
      }
      mHandler.removeCallbacksAndMessages(null);
    } catch (Throwable e) {
      e.printStackTrace();
    }
    ActivityUtils.remove(this);
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only the QR scan started by scanQRCode uses this request code.
    if (requestCode != GameBaseActivity.REQUEST_CODE_SCAN_QRCODE) {
      return;
    }
    // Any result other than RESULT_OK from the scanner cancels this activity too.
    if (resultCode != RESULT_OK) {
      setResult(RESULT_CANCELED);
      finish();
      overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
      return;
    }
    try {
      // A missing or empty code shows a toast and leaves the camera screen open.
      if (data == null) {
        ToastCompat.makeText(this, CommonNatives.GetS(20301), Toast.LENGTH_SHORT).show();
      } else {
        String result = data.getStringExtra("qrcode");
        if (TextUtils.isEmpty(result)) {
          ToastCompat.makeText(this, CommonNatives.GetS(20301), Toast.LENGTH_SHORT).show();
          return;
        }
        // The result is finished through the MSG_FINISH_SCAN_QRCODE case in mHandler rather than
        // here.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_FINISH_SCAN_QRCODE;
        msg.obj = result;
        mHandler.sendMessage(msg);
      }
    } catch (Throwable e) {
      Log.e(TAG, "onActivityResult(): ", e);
    }
  }

  @Override public void onClick(View view) {
    // A capture click disables and hides the capture controls at once, before the step runs, so a
    // second tap cannot start another capture. Every click is then posted with its view id as the
    // message code.
    if (view.getId() == R.id.arcamera_layout_capture) {
      imgHelp.setEnabled(false);
      layoutCapture.setEnabled(false);
      layoutCapture.setVisibility(View.INVISIBLE);
      tvCancel.setVisibility(View.INVISIBLE);
      layoutScanQRCode.setVisibility(View.INVISIBLE);
    }
    mHandler.sendEmptyMessage(view.getId());
  }

  /**
   * Writes one bitmap as a PNG to imagePath off the UI thread and reports the file to the step
   * given at construction, not to whatever step is current when it finishes.
   */
  final class SaveBitmapTask extends AsyncTask<Bitmap, Integer, String> {

    private static final String TAG = "SaveBitmapTask";
    private String imagePath;
    private IARCameraStep currentStep;
    private WeakReference<View> layoutProcessing =
        new WeakReference<View>(CameraActivity.this.layoutProcessing);

    public SaveBitmapTask(IARCameraStep currentStep, String imagePath) {
      this.currentStep = currentStep;
      this.imagePath = imagePath;
    }

    @Override protected void onPostExecute(String path) {
      // The processing overlay is hidden first, whether or not the save succeeded.
      layoutProcessing.get().setVisibility(View.GONE);
      try {
        // Both failure results are handed on as null: "" when no bitmap was given, and null on
        // any error.
        if (currentStep != null) {
          currentStep.onSaveBitmap(TextUtils.isEmpty(path) ? null : new File(path));
        }
        layoutProcessing.clear();
      } catch (Throwable ignored) {
      }
    }

    @Override protected String doInBackground(Bitmap... params) {
      if (params == null || params.length <= 0 || params[0] == null) {
        return "";
      }
      FileOutputStream out = null;
      try {
        File imageFile = new File(imagePath);
        // Parent directories are created as needed; if mkdirs fails, or if the bitmap turns out to
        // be recycled, the task returns null.
        File dir = new File(imageFile.getParent());
        if (!dir.exists() && !dir.mkdirs()) {
          return null;
        }
        out = new FileOutputStream(imageFile);
        final Bitmap bitmap = params[0];
        if (bitmap.isRecycled()) {
          return null;
        }
        // PNG is lossless, so compress ignores the quality argument of 100.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        return imageFile.getPath();
      } catch (Exception e) {
        Log.e(TAG, "doInBackground(): ", e);
      } finally {
        // The stream is closed on every path once it has been opened, including the early return
        // for a recycled bitmap.
        if (out != null) {
          try {
            out.close();
          } catch (IOException ignored) {
          }
        }
      }
      return null;
    }
  }

  /**
   * Locks mode switching, step navigation and the capture button while the picture is taken; the
   * result arrives later in CameraViewCallBack.onPictureTaken.
   */
  final void capture() {
    try {
      tvNextStep.setEnabled(false);
      layoutSwitchMode.setVisibility(View.INVISIBLE);
      layoutScanQRCode.setVisibility(View.INVISIBLE);
      layoutSwitchToCard.setEnabled(false);
      layoutSwitchToPartial.setEnabled(false);
      layoutCapture.setEnabled(false);
      cameraView.setFlash(0);
      cameraView.takePicture();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * The mode is passed through to the Lua help call, and the activity then finishes with
   * RESULT_CANCELED.
   */
  final void openGuideWindow(int mode) {
    if (sLuaEnableMVCShop) {
      CommonNatives.CallLuaString("GetInst(\"UIManager\"):GetCtrl(\"ShopARFactory\"):HelpBtnClicked();");
      CommonNatives.CallLuaString("GetInst(\"UIManager\"):GetCtrl(\"ShopARFactory\"):SetARcameraHelpMode(" + mode + ");");
    } else {
      CommonNatives.CallLuaString("ARStoreFrameTopHelpBtn_OnClick(true);ARControl:SetPhotographMode(0);ARControl:SetARcameraHelpMode(" + mode + ");");
    }
    setResult(RESULT_CANCELED);
    finish();
  }

  final void finishActivity() {
    // Only the non-MVC path notifies Lua; both paths close with the fade animation.
    if (!sLuaEnableMVCShop) {
      CommonNatives.CallLuaString("ARStoreFrameCloseBtn_OnClick(true);");
    }
    finish();
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  final void scanQRCode() {
    // The scan result comes back through onActivityResult under REQUEST_CODE_SCAN_QRCODE.
    startActivityForResult(new Intent(this, CaptureActivity.class), GameBaseActivity.REQUEST_CODE_SCAN_QRCODE);
  }

  final void blinkPreviewText() {
    // Resetting blinkCount here starts a fresh cycle; the first tick arrives after 100 ms.
    blinkCount = 0;
    mHandler.sendEmptyMessageDelayed(MSG_BLINK_CAPTURE_TIPS, 100);
  }

  private void requestCameraPermission() {
    // Called on every onResume. When a rationale is due, the request waits for the dialog's
    // positive button; otherwise the system prompt is shown directly.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        != PackageManager.PERMISSION_GRANTED) {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
        new AlertDialog.Builder(this)
            .setMessage(CommonNatives.GetS(20237))
            .setPositiveButton(CommonNatives.GetS(969), new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                ActivityCompat.requestPermissions(CameraActivity.this,
                    new String[] { Manifest.permission.CAMERA },
                    REQUEST_CODE_CAMERA);
              }
            }).show();
        return;
      }
      ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA },
          REQUEST_CODE_CAMERA);
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // A denial closes the activity unless the system still wants a rationale shown, in which case
    // the screen stays open and the next onResume asks again.
    if (requestCode == REQUEST_CODE_CAMERA) {
      if (grantResults == null || grantResults.length <= 0 ||
          grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
          return;
        }
        ToastCompat.makeText(this, "Camera permission denied.", Toast.LENGTH_SHORT).show();
        finish();
      }
    }
  }

  public static Bitmap getFitSampleBitmap(String imgPath, int width, int height) {
    // Decodes in two passes: the first reads only the dimensions into options, and the second
    // decodes with a sample size chosen from them.
    final BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(imgPath, options);
    options.inSampleSize = getFitInSampleSize(width, height, options);
    options.inJustDecodeBounds = false;

    return BitmapFactory.decodeFile(imgPath, options);
  }

  /**
   * Returns 1 when the image already fits within both bounds; otherwise it returns the smaller of
   * the rounded width and height ratios. For a 4000x3000 image with bounds of 1000x1000, the
   * ratios are 4 and 3, so a sample size of 3 is requested.
   */
  public static int getFitInSampleSize(int width, int height, BitmapFactory.Options options) {

    final int oWidth = options.outWidth;
    final int oHeight = options.outHeight;
    int finalSampleSize = 1;

    if (oWidth > width || oHeight > height) {
      final int widthRatio = Math.round((float) oWidth / width);
      final int heightRatio = Math.round((float) oHeight / height);
      finalSampleSize = Math.min(widthRatio, heightRatio);
    }

    return finalSampleSize;
  }

  // android 全面屏处理
  private static boolean needAdaptation() {
      // Returns true on the first entry contained in the device model string, and false if none
      // matches.
      for (String model : NEED_ADAPTATION_MODEL) {
          if (Build.MODEL.contains(model)) {
              return true;
          }
      }
      return false;
  }
}
