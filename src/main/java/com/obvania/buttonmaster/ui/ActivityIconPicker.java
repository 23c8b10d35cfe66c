/*
 * Lets the user choose an icon from grids grouped by category, or build a custom icon from a
 * gallery image. IconPagerAdapter creates one IconGridFragment per category. Each grid either
 * shows suggested icons passed in its arguments or loads icons from ButtonIconCache in a
 * background AsyncTask, and a click returns the icon as the activity result through
 * finishWithIcon. For a custom icon, pickImageFromGallery gets an image, showShapeChooser asks for
 * a shape, and startCrop runs UCrop into a temp file. CropResultHandler then masks the crop to
 * that shape on a background HandlerThread, saves it as a PNG under a new negative id, and
 * broadcasts NOTIFY_DATASET_CHANGED so open grids reload.
 */
package com.obvania.buttonmaster.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.google.android.material.tabs.TabLayout;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import app.action.BaseActivity;
import app.action.CheckboxListener;
import app.action.IconPickerClickListener;
import app.analytics.Analytics;
import app.backup.ButtonIconCache;
import app.backup.PermissionRequester;
import app.dialog.AlertDialogFragment;
import app.logging.ViewUtils;
import app.notice.ButtonMasterUtils;
import app.permission.DisplayUtils;
import app.permission.PermissionHelper;
import app.permission.PrefsStore;
import app.settings.AppFeatureSettings;
import app.settings.FloatingBtnSettings;
import app.dispatch.ShareFileTask;
import compat.ActionListener;

/**
 * Holds the state that spans several steps: category and recommendedTags survive recreation
 * through onSaveInstanceState, cropShape carries the chosen shape from startCrop to the background
 * handler, and requestedPermissions with awaitingPermission let a permission grant resume the
 * gallery pick.
 */
public class ActivityIconPicker extends BaseActivity {
  public static final int DEFAULT_NONE = 0;

  public ActivityResultLauncher<PickVisualMediaRequest> mediaPermissionLauncher;
  public ActivityResultLauncher<Intent> pickImageLauncher;

  public ArrayList<String> recommendedTags;
  
  public int category;
  /**
   * Shape code read by CropResultHandler when a crop result arrives: in the mask step 1 is a
   * square, 2 a circle, 3 a heart and 4 a triangle. startCrop overwrites it before each crop.
   */
  public int cropShape = 2;

  public PermissionRequester permissionHelper;
  
  /**
   * The permission set last asked for by pickImageFromGallery. onRequestPermissionsResult rechecks
   * exactly this set to decide whether to retry the pick. It stays null until a pick has needed
   * permissions.
   */
  public String[] requestedPermissions = null;

  /**
   * Background thread whose looper drives messageHandler, so bitmap decoding, masking and PNG
   * writing stay off the main thread. It is started in onCreate and quit in onDestroy.
   */
  public HandlerThread handlerThread = null;

  public AlertDialogFragment shapeDialog;

  /**
   * Runs on handlerThread's looper. COMPLETE_CROP_CIRCLE turns the cropped temp file into a masked
   * PNG custom icon, registers its id and broadcasts the change; COMPLETE_LOAD_ALL hands work back
   * to the main thread. The activity is held weakly so queued messages do not keep a destroyed
   * picker alive, and each branch returns early once it is gone.
   */
  public static final class CropResultHandler extends Handler {
    public final WeakReference<ActivityIconPicker> pickerRef;
    public static final int COMPLETE_LOAD_ALL = 20000;
    public static final int COMPLETE_CROP_CIRCLE = 10000;
    public static final int DEFAULT_NONE = 0;

    public CropResultHandler(Looper looper, ActivityIconPicker picker) {
      super(looper);
      pickerRef = new WeakReference<>(picker);
    }

    @Override
    public void handleMessage(Message msg) {
      // Sent by onActivityResult when the crop activity returns with data.
      if (msg.what == COMPLETE_CROP_CIRCLE) {

        ActivityIconPicker picker = pickerRef.get();
        if (picker == null) {
          return;
        }

        int shape = picker.cropShape;

        // The crop output is located again through createCropTempUri, so UCrop's destination must
        // be the path this returns. A null result drops the icon.
        Uri cropTempUri = ButtonMasterUtils.createCropTempUri();
        if (cropTempUri == null) {
          ViewUtils.log("ActivityIconPicker", "cropTempUri == null");
          return;
        }

        // crop image
        Bitmap bitmap = null;
        final int IMG_FILE_SIZE = picker.getResources().getDimensionPixelSize(R.dimen.icon_file_size);
        // Target edge of the crop is the icon file size scaled by a percentage, multiplying before
        // dividing to keep integer precision. For example, 192 px at 150 gives 192*150/100 = 288.
        final int IMG_CROP_SIZE = IMG_FILE_SIZE * picker.getResources().getInteger(R.integer.max_crop_scale)/100;
        
        String path = cropTempUri.getPath();
        if (!TextUtils.isEmpty(path)) {
          Bitmap squareBitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
          if (squareBitmap != null && !squareBitmap.isRecycled()) {
            int widthSize = IMG_CROP_SIZE;
            int heightSize = IMG_CROP_SIZE;
            // An image smaller than the crop size in either dimension keeps its own size for the
            // mask, so the mask never exceeds the decoded bitmap. For example, a 200x200 result
            // with a 288 limit gets a 200x200 mask.
            if (squareBitmap.getWidth() < IMG_CROP_SIZE || 
              squareBitmap.getHeight() < IMG_CROP_SIZE) {
              widthSize = squareBitmap.getWidth();
              heightSize = squareBitmap.getHeight();
            }

            // A decoded bitmap cannot serve as a canvas target, so a mutable ARGB_8888 copy is
            // made for the masking below. The decoded original is recycled at once to free its
            // memory.
            bitmap = squareBitmap.copy(Bitmap.Config.ARGB_8888, true);
            squareBitmap.recycle();

            if (bitmap != null && !bitmap.isRecycled()) {

              // Mask bitmap
              Bitmap resultBitmap;
              resultBitmap = Bitmap.createBitmap(widthSize, heightSize, Bitmap.Config.ARGB_8888);

              Canvas canvas = new Canvas(resultBitmap);
              Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
              // Only the alpha of this paint matters to the later DST_IN step; its color never
              // appears in the saved icon.
              paint.setColor(0xFFFFCC44);

              if (shape == 1) {
                // draw square
                canvas.drawRect(new RectF(0f, 0f, widthSize, heightSize), paint);
              } else if (shape == 2) {
                // draw circle
                canvas.drawOval(new RectF(0f, 0f, widthSize, heightSize), paint);
              } else if (shape == 3) {
                // draw heart
                int colorFilter = Color.BLACK;
                // Shapes 3 and 4 rasterize a vector drawable at its intrinsic size into a scratch
                // bitmap, then stretch it into the mask rectangle.
                Context context = ButtonMasterUtils.appContext;
                Drawable vectorDrawable = ContextCompat
                    .getDrawable(context, R.drawable.crop_heart_shape);
                Bitmap heartBitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas heartCanvas = new Canvas(heartBitmap);
                vectorDrawable.setBounds(0, 0, heartCanvas.getWidth(), heartCanvas.getHeight());
                // SRC_IN tinting turns every opaque pixel of the shape solid black, so the mask's
                // alpha follows the shape outline whatever the drawable's own colors are.
                vectorDrawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
                vectorDrawable.draw(heartCanvas);
                // The source rect covers the whole rasterized shape and the destination is the
                // mask size, so the shape is scaled to fill the mask. For example, a 24x24 vector
                // becomes 288x288.
                canvas.drawBitmap(heartBitmap,
                      new Rect(0, 0, heartBitmap.getWidth(), heartBitmap.getHeight()),
                      new RectF(0f, 0f, widthSize, heightSize), paint);
                heartBitmap.recycle();
              } else if (shape == 4) {
                // draw triangle
                int colorFilter = Color.BLACK;
                Context context = ButtonMasterUtils.appContext;
                Drawable vectorDrawable = ContextCompat
                    .getDrawable(context, R.drawable.crop_triangle_shape);
                Bitmap heartBitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(),
                    vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas heartCanvas = new Canvas(heartBitmap);
                vectorDrawable.setBounds(0, 0, heartCanvas.getWidth(), heartCanvas.getHeight());
                vectorDrawable.setColorFilter(colorFilter, PorterDuff.Mode.SRC_IN);
                vectorDrawable.draw(heartCanvas);
                canvas.drawBitmap(heartBitmap,
                      new Rect(0, 0, heartBitmap.getWidth(), heartBitmap.getHeight()),
                      new RectF(0f, 0f, widthSize, heightSize), paint);
                heartBitmap.recycle();
              }

              Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
              // The mask is drawn at its own size at 0,0 with no scaling, so bitmap filtering is
              // turned off.
              bitmapPaint.setFilterBitmap(false);
              canvas = new Canvas(bitmap);

              // keep only the part of the image covered by the mask
              bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

              canvas.drawBitmap(resultBitmap, 0, 0, bitmapPaint);

              // Reset Xfermode
              bitmapPaint.setXfermode(null);

              // The mask is needed only for that single draw, so it is recycled to release memory
              // early.
              resultBitmap.recycle();
            }
          }
        }

        // Reached when the path is empty, decoding fails or the copy fails. Nothing is saved and
        // no broadcast is sent.
        if (bitmap == null || bitmap.isRecycled()) {
          ViewUtils.log("ActivityIconPicker", "fail to create circle bitmap");
          return;
        }

        // add to custom icon set
        PrefsStore store = AppFeatureSettings.getInstance().store;
        // Custom icon ids count down from -10000, and the counter is stored before the file is
        // written, so each crop gets a new id. For example, the first crop stores and uses -10001
        // and the next uses -10002.
        int customIcon = store.getInt("CustomIconIncrementKey", -10000);
        customIcon--;
        store.setInt(customIcon, "CustomIconIncrementKey");

        String cction = ButtonMasterUtils.customIconPath(picker, customIcon);
        try {
          FileOutputStream actionfos = new FileOutputStream(cction);
          // PNG with alpha keeps the transparent area outside the shape. PNG is lossless, so the
          // quality value of 100 has no effect.
          bitmap.setHasAlpha(true);
          bitmap.compress(Bitmap.CompressFormat.PNG, 100, actionfos);
          actionfos.close();
          bitmap.recycle();
        } catch (IOException e) {
          ViewUtils.log("ActivityIconPicker", "fail to create bitmap file");
          e.printStackTrace();
        }

        // The new id is appended to the persisted user icon list whether or not the write above
        // succeeded.
        ArrayList<Integer> customIconSet = ButtonMasterUtils.loadUserIconSet();
        customIconSet.add(customIcon);
        ButtonMasterUtils.saveUserIconSet(customIconSet);

        // delete source file and send message
        {
          String tempPath = cropTempUri.getPath();
          File file = new File(tempPath);
          try {
            // The temp crop file is removed. A SecurityException is ignored so the broadcast below
            // still goes out.
            file.delete();
          } catch (SecurityException e) {
          }
          Context applicationContext = ButtonMasterUtils.appContext;
          Intent datasetIntent = 
              new Intent("com.obvania.buttonmaster.action.NOTIFY_DATASET_CHANGED");
          // The local broadcast makes every live IconGridFragment of category 1 or 2 rerun its
          // IconLoadTask.
          LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(datasetIntent);
        }
      }

      // Sent once from onCreate. It posts a ShareFileTask to the main thread with a new, empty
      // list.
      if (msg.what == COMPLETE_LOAD_ALL) {

        ActivityIconPicker picker = pickerRef.get();
        if (picker == null) {
          return;
        }

        final ArrayList<Integer> newCategories = new ArrayList<>();
        picker.mainHandler.post(new ShareFileTask(picker, 12, newCategories));
      }
    }
  }

  /**
   * Creates one IconGridFragment per entry of categories, in list order. categories and
   * suggestedIcons keep the caller's lists rather than copies, so later changes to them show up
   * here.
   */
  public static final class IconPagerAdapter extends FragmentStateAdapter {
    public final ArrayList<Integer> categories;
    public final ArrayList<ButtonIcon> suggestedIcons;
    public final int launchFromType;

    public IconPagerAdapter(final ActivityIconPicker picker, int launchType,
        ArrayList<Integer> cats, final ArrayList<ButtonIcon> icons,
            Lifecycle lifecycle) {
      super(picker.getSupportFragmentManager(), lifecycle);
      new WeakReference<>(picker);

      launchFromType = launchType;
      categories = cats;
      suggestedIcons = icons;
    }

    // Return a NEW fragment instance in createFragment(int)
    @Override
    public Fragment createFragment(int position) {
      // Category 3 is the only page that receives suggestedIcons through its arguments. Every
      // other category loads its own icons with IconLoadTask.
      int category = categories.get(position);
      if (category == 3) { // suggested
        IconGridFragment f = new IconGridFragment();

        Bundle args = new Bundle();
        args.putInt("com.obvania.buttonmaster.Category", 3);
        args.putInt("com.obvania.buttonmaster.LaunchFromType", launchFromType);
        args.putParcelableArrayList("com.obvania.buttonmaster.SuggestedIconList", suggestedIcons);
        f.setArguments(args);

        return f;
      } else {
        IconGridFragment f = new IconGridFragment();

        Bundle args = new Bundle();
        args.putInt("com.obvania.buttonmaster.Category", category);
        args.putInt("com.obvania.buttonmaster.LaunchFromType", launchFromType);
        f.setArguments(args);

        return f;
      }
    }

    @Override
    public int getItemCount() {
      return categories.size();
    }
    
  }
  
  /**
   * One page of the picker. It shows a grid of icons for one category and reloads on the
   * dataset-changed broadcast. A click returns the chosen icon to the hosting ActivityIconPicker.
   */
  public static class IconGridFragment extends Fragment {
    
    public static final int DEFAULT_NONE = 0;
    
    public RecyclerView iconList;
    public CircularProgressIndicator progressIndicator;

    public IconPickerTag iconAdapter;
    public GridLayoutManager layoutManager;

    public int category;
    
    public int launchFromType;

    public ArrayList<ButtonIcon> suggestedIcons;
    
    /**
     * One-shot listener added by showIcons. After the grid lays out with new data, it removes
     * itself, drops GridLayoutManager's cached span indices and requests another layout so spans
     * are computed for the new items.
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener
          = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              IconGridFragment fragment = IconGridFragment.this;
              if (fragment.iconList == null) {
                return;
              }

              fragment.iconList.getViewTreeObserver()
                    .removeOnGlobalLayoutListener(fragment.layoutListener);
              
              fragment.layoutManager.getSpanSizeLookup().invalidateSpanIndexCache();
              fragment.layoutManager.requestLayout();
            }
          };

    public final BroadcastReceiver datasetReceiver = new BroadcastReceiver()
    {

      @Override
      public void onReceive(Context context, Intent intent)
      {
        if (intent == null)
        {
          return;
        }

        String action = intent.getAction();
        if (TextUtils.isEmpty(action))
        {
          return;
        }

        // Only the category 1 and 2 grids reload, and only while an adapter exists, which is
        // between onCreateView and onDestroyView.
        if (action.equalsIgnoreCase("com.obvania.buttonmaster.action.NOTIFY_DATASET_CHANGED"))
        {
          final IconGridFragment fragment = IconGridFragment.this;
          if (((fragment.category == 1)
            || (fragment.category == 2)) 
                && (fragment.iconAdapter != null))
          {
            new IconLoadTask(fragment, fragment.launchFromType, fragment.category).execute();
          }
        }
      }
    };

    public IconGridFragment()
    {
    }

    /**
     * The icon adapter's reference to its host: the activity (weakly, as a WeakReference) and this
     * grid fragment, for the cell clicks and icon removals.
     */
    public static final class IconPickerFragmentRef extends WeakReference<FragmentActivity> {
      public final IconGridFragment fragment;
      public final IconGridFragment outer;

      public IconPickerFragmentRef(IconGridFragment fragment) {
        super(fragment.getActivity());
        this.fragment = fragment;
        this.outer = fragment;
      }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

      // Missing arguments fall back to category 1 and launch type 1. suggestedIcons then stays
      // null, which showIcons treats as an empty list.
      Bundle args = getArguments();
      if (null != args) {
        launchFromType = args.getInt("com.obvania.buttonmaster.LaunchFromType", 1);
        category = args.getInt("com.obvania.buttonmaster.Category", 1);
        suggestedIcons = args.getParcelableArrayList("com.obvania.buttonmaster.SuggestedIconList");
      }

      LayoutInflater layoutInflater = getLayoutInflater();
      View contentView = layoutInflater.inflate(R.layout.layout_icon_grid, null, false);

      MaterialCardView iconListRootView
          = (MaterialCardView) ViewUtils.findChildViewById(contentView, R.id.iconListRootView);
      // Each required view is checked, and a NullPointerException naming the missing resource is
      // thrown at once.
      if (iconListRootView == null) {
        throw new NullPointerException("Missing required view with ID: "
            .concat(contentView.getResources().getResourceName(R.id.iconListRootView)));
      }

      CircularProgressIndicator indicator
          = (CircularProgressIndicator) ViewUtils.findChildViewById(contentView, R.id.progressLoading);
      if (indicator == null) {
        throw new NullPointerException("Missing required view with ID: "
            .concat(contentView.getResources().getResourceName(R.id.progressLoading)));
      }

      RecyclerView recyclerView = (RecyclerView) ViewUtils.findChildViewById(contentView, R.id.iconList);
      if (recyclerView == null) {
        throw new NullPointerException("Missing required view with ID: "
            .concat(contentView.getResources().getResourceName(R.id.iconList)));
      }

      progressIndicator = indicator;
      iconList = recyclerView;

      {
        int spanCount = 1;
        // Category 4 stays at one column. For other categories the loop stops one past the largest
        // count n with buttonSize*n + spacing + margin below the screen width, then steps back.
        // For example, with 100 px buttons, 16 spacing, 24 margin and 1080 width, 10 columns use
        // 1040 and 11 would use 1140, so spanCount ends at 10.
        if (category != 4) {
          final Context context = getActivity();
          if (context != null) {
            final int buttonSize = context.getResources().getDimensionPixelSize(R.dimen.dialog_button_size);
            final int spacing = context.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding);
            final int margin = context.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin);
            final int maxWidth = DisplayUtils.getDisplaySize(context, false).x;
            spanCount = 1;
            while ((buttonSize * spanCount + spacing + margin) < maxWidth) {
              spanCount++;
            }
            spanCount--;
          }
        }
        
        android.content.Context context = ButtonMasterUtils.appContext;
        layoutManager = new GridLayoutManager(context, spanCount);
      }

      iconList.setHasFixedSize(true);
      iconList.setLayoutManager(layoutManager);

      iconList.setLayoutManager(layoutManager);
      // The adapter reaches the activity and this fragment through IconPickerFragmentRef, and its
      // clicks come back through the listener set below.
      iconAdapter = new IconPickerTag(getActivity(),  launchFromType, category);
      iconAdapter.fragmentRef = new IconPickerFragmentRef(this);

      iconAdapter.listener = new IconPickerTag.Listener() {
        @Override
        public void onIconClick(ButtonIcon buttonIcon, int category) {
          Activity context = getActivity();
          if (context == null) {
            return;
          }
          ((ActivityIconPicker) context).finishWithIcon(buttonIcon);
        }

        @Override
        public void onIconLongClick(ButtonIcon buttonIcon) {

        }

      };

      // Category 3 shows the suggestions from its arguments at once, with no loading task.
      if (category == 3) {
        showIcons(suggestedIcons);
      } else {
        new IconLoadTask(this, launchFromType, category).execute();
      }

      IntentFilter filter = new IntentFilter();
      filter.addAction("com.obvania.buttonmaster.action.NOTIFY_DATASET_CHANGED");
      Context applicationContext = ButtonMasterUtils.appContext;
      // Registered here and unregistered in onDestroyView, so the receiver only acts while this
      // view exists.
      LocalBroadcastManager.getInstance(applicationContext).registerReceiver(datasetReceiver, filter);

      // The inflated layout's root must be a RelativeLayout, or this cast throws.
      return (RelativeLayout) contentView;
    }

    @Override
    public void onDestroyView() {
      super.onDestroyView();
      // The unregister call is wrapped so a failure there cannot interrupt view teardown.
      try {
        Context applicationContext = ButtonMasterUtils.appContext;
        LocalBroadcastManager.getInstance(applicationContext).unregisterReceiver(datasetReceiver);
      } catch (Exception e) {
      }

      if (iconList != null) {
        // With iconAdapter cleared, a load task that finishes after this point only detaches the
        // list in showIcons instead of filling it.
        iconList.setAdapter(null);
      }

      if (iconAdapter != null) {
        iconAdapter = null;
      }
    }

    /**
     * Fills the adapter's list and count, attaches the adapter, and re-adds the span-refresh
     * listener. Null or empty input detaches the adapter so the grid shows nothing. iconList must
     * already exist, so this works only after onCreateView.
     */
    public void showIcons(List<ButtonIcon> icons) {
      if (iconAdapter != null && icons != null && icons.size() > 0) {
        iconAdapter.icons = icons;
        iconAdapter.itemCount = icons.size();

        iconList.setAdapter(iconAdapter);
        iconList.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
      } else {
        iconList.setAdapter(null);
      }
    }

    /**
     * Static so the loading task can call it with a fragment it holds weakly. It does nothing once
     * the fragment has no activity. While loading, the indicator is shown and the list is
     * disabled.
     */
    public static void setLoading(IconGridFragment fragment, boolean loading) {
      Activity activity = fragment.getActivity();
      if (activity == null) {
        return;
      }

      if (loading) {
        // show progress bar
        fragment.progressIndicator.setVisibility(View.VISIBLE);
        fragment.iconList.setEnabled(false);
      } else {
        // hide progress bar
        fragment.progressIndicator.setVisibility(View.GONE);
        fragment.iconList.setEnabled(true);
      }
    }

    @Override
    public void onPause() {
      super.onPause();
    }

    @Override
    public void onResume() {
      super.onResume();
    }

  }

  /**
   * Loads one category's icons on a background thread and hands them to the fragment on the main
   * thread. The fragment is held weakly, so a closed page is not kept alive and its results are
   * dropped.
   */
  public static final class IconLoadTask extends AsyncTask<Void, Void, List<ButtonIcon>> {

    public final WeakReference<IconGridFragment> fragmentRef;
    public final int category;
    public final int launchFromType;

    public IconLoadTask(IconGridFragment fragment, int launchType, int targetCategory) {
      fragmentRef = new WeakReference<>(fragment);
      category = targetCategory;
      launchFromType = launchType;
    }

    @Override
    public void onPreExecute() {
      super.onPreExecute();

      IconGridFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }

      IconGridFragment.setLoading(fragment, true);
    }

    @Override
    public List<ButtonIcon> doInBackground(Void... params) {
      Context context = ButtonMasterUtils.appContext;

      List<ButtonIcon> buttonIcons = new ArrayList<>();

      List<ButtonIcon> icons;
      // Category 4 always gets an empty list. For other categories the launch type picks the cache
      // list: types 2 and 3 use buildIconList(1), and all others use buildIconList(0).
      if (category == 4) {
        icons = new ArrayList<>();
      } else if (launchFromType == 2) {
        icons = ButtonIconCache.getInstance()
            .buildIconList(1);
        // When launched from type 2, the first type-13 icon takes the clock theme of the current floating
        // button's icon if that icon is type 13. Otherwise it takes 5. This mutates the entry
        // returned by the cache.
        long lastIconKey = 5;
        FloatingBtnSettings buttonSetting = FloatingBtnSettings.getInstance();
        ButtonIcon buttonIcon = buttonSetting.getButtonItem().getIcon(true);
        if (buttonIcon != null && buttonIcon.sourceType == 13) {
          lastIconKey = buttonIcon.argLong;
        }
        for (ButtonIcon ic : icons) {
          if (ic.sourceType != 13) {
            continue;
          }
          ic.argLong = lastIconKey;
          break;
        }

      } else if (launchFromType == 3) {
        icons = ButtonIconCache.getInstance()
            .buildIconList(1);
      } else if (launchFromType == 6) {
        icons = ButtonIconCache.getInstance()
            .buildIconList(0);
      } else if (launchFromType == 7) {
        icons = ButtonIconCache.getInstance()
            .buildIconList(0);
      } else if (launchFromType == 8) {
        icons = ButtonIconCache.getInstance()
            .buildIconList(0);
      } else if (launchFromType == 9) {
        icons = ButtonIconCache.getInstance()
            .buildIconList(0);
      } else {
        icons = ButtonIconCache.getInstance()
              .buildIconList(0);
      }

      // Category 2 keeps only icons whose source type is 3, 4 or 100 to 104; other categories take
      // the whole list. For example, source types 3, 13 and 101 filter down to 3 and 101.
      if (category == 2) {
        for (final ButtonIcon ic : icons) {
          int type = ic.sourceType;
          if (type != 102 && type != 3 && type != 4 && type != 100 && type != 101
              && type != 104 && type != 103) {
            continue;
          }

          buttonIcons.add(ic);
        }

      } else {
        buttonIcons = icons;
      }

      return buttonIcons;
    }

    @Override
    public void onPostExecute(final List<ButtonIcon> icons) {
      IconGridFragment fragment = fragmentRef.get();
      if (fragment == null) {
        return;
      }

      // The indicator is hidden before the list is filled. An empty result leaves the grid with no
      // adapter.
      IconGridFragment.setLoading(fragment, false);
      fragment.showIcons(icons);
    }

  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Request code 1000 is the gallery pick started by pickImageFromGallery, 2000 is a custom-icon
    // creation result, and 69 is the code UCrop uses for its crop result. Result codes are not
    // checked; only a null data intent stops a branch.
    if (requestCode == 1000) {
      if (data == null) {
        return;
      }

      final Uri imgUri = data.getData();

      if (imgUri != null) {
        showShapeChooser(imgUri);
      }
    } else if (requestCode == 2000) {
      if (data == null) {
        ViewUtils.log("ActivityIconPicker", "REQUEST_CREATE_CUSTOM_ICON intent == null");
        return;
      }
      Context context = ButtonMasterUtils.appContext;
      Intent datasetIntent = 
          new Intent("com.obvania.buttonmaster.action.NOTIFY_DATASET_CHANGED");
      LocalBroadcastManager.getInstance(context).sendBroadcast(datasetIntent);
    } else if (requestCode == 69) { // UCrop result
      // Without result data nothing is masked. Otherwise masking runs on the background handler,
      // which reads the cropShape that startCrop set.
      if (data == null) {
        return;
      }

      // Make circle
      messageHandler.sendEmptyMessage(CropResultHandler.COMPLETE_CROP_CIRCLE);
    }
  }

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // Get params
    if (savedInstanceState != null) {
      // Saved state takes precedence over the launching intent, so a recreated picker keeps its
      // category and tags. Both paths default the category to 1.
      category 
        = savedInstanceState.getInt("category", 1);
      recommendedTags = savedInstanceState.getStringArrayList("recommendedTag");
    } else {
      final Intent intent = getIntent();
      if (intent != null) {
        category = intent.getIntExtra("category", 1);

        recommendedTags = intent.getStringArrayListExtra("recommendedTag");
      }
    }
    
    // Init Main ContentView
    LayoutInflater layoutInflater = getLayoutInflater();
    // The layout root must be a CoordinatorLayout for the setContentView cast below. Each
    // looked-up view must exist, or a NullPointerException is thrown.
    View contentView
        = layoutInflater.inflate(R.layout.activity_custom_icon_main, null, false);

    RelativeLayout contentRoot = (RelativeLayout) ViewUtils.findChildViewById(contentView, R.id.contentRoot);
    if (contentRoot == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(contentView.getResources().getResourceName(R.id.contentRoot)));
    }

    ViewPager2 contentPager = (ViewPager2) ViewUtils.findChildViewById(contentView, R.id.contentPager);
    if (contentPager == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(contentView.getResources().getResourceName(R.id.contentPager)));
    }

    TabLayout contentTabs = (TabLayout) ViewUtils.findChildViewById(contentView, R.id.contentTabs);
    if (contentTabs == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(contentView.getResources().getResourceName(R.id.contentTabs)));
    }

    MaterialToolbar contentToolbar = (MaterialToolbar) ViewUtils.findChildViewById(contentView, R.id.contentToolbar);
    if (contentToolbar == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(contentView.getResources().getResourceName(R.id.contentToolbar)));
    }

    setContentView((CoordinatorLayout) contentView);

    final ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setHomeButtonEnabled(true);
    }

    // Created before any pick can run, because pickImageFromGallery and onRequestPermissionsResult
    // both use it.
    permissionHelper = new PermissionRequester(this);

    // Setup Deps
    handlerThread = new HandlerThread(getClass().getSimpleName() + "-NoneUIHandlerThread");
    // The thread must be started before getLooper can return its looper, which is why
    // messageHandler is built only after this call.
    handlerThread.start();

    messageHandler = new CropResultHandler(handlerThread.getLooper(), this);
    // Queued once per creation. It runs the COMPLETE_LOAD_ALL branch, which posts its task back to
    // mainHandler.
    messageHandler.sendEmptyMessage(CropResultHandler.COMPLETE_LOAD_ALL);

    initBaseView(null, true);
    
    // Launchers must be registered during creation. mediaPermissionLauncher exists only on API 33
    // and later, which matches the only branch of pickImageFromGallery that uses it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // Photo picker result: the chosen image goes to the shape chooser
      mediaPermissionLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(),
          uri -> {
            if (uri != null) {
              showShapeChooser(uri);
            }
          });
    }
    
    // pickImageLauncher is registered only for category 2 and stays null for every other category.
    if (category == 2) {      
      pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), 
          // The clock face chooser (icon type 13) answers with its theme, which becomes the icon.
          new ActionListener(17, this));
    }

  }
  
  /**
   * Created in onCreate on handlerThread's looper. onActivityResult sends crop results to it.
   */
  public CropResultHandler messageHandler = null;
  
  /**
   * Main-looper handler that the background handler uses to run work back on the UI thread.
   */
  public final Handler mainHandler = new Handler(Looper.getMainLooper());
  
  @Override
  public void onDestroy() {
    super.onDestroy();
    
    // Queued crop and load messages are dropped first, then the looper is told to quit. A message
    // already running is allowed to finish.
    if (messageHandler != null) {
      messageHandler.removeCallbacksAndMessages(null);
    }
    
    if (handlerThread != null) {
      handlerThread.quit();
      handlerThread = null;
    }
  }

  @Override
  public String getScreenName() {
    return "IconPicker";
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The requester sees the result first. Then, if the last requested set is now fully granted
    // and a pick was waiting, the pick is retried. The flag is cleared in every case, so a later
    // unrelated result cannot start a pick.
    if (permissionHelper != null) {
      permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    String[] permisssion = requestedPermissions;
    if (permisssion != null) {
      boolean missed = PermissionRequester.hasMissingPermission(permisssion);
      if (!missed && awaitingPermission) {
        pickImageFromGallery();
        awaitingPermission = false;
      }
    }
    awaitingPermission = false;
  }

  // Checked request status
  public boolean awaitingPermission = false;

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // onCreate restores these from the same keys.
    outState.putInt("category", category);
    outState.putStringArrayList("recommendedTag", recommendedTags);
    super.onSaveInstanceState(outState);
  }

  /**
   * The crop destination is created before the dialog, and without it no chooser appears. Each
   * shape option and its label get listeners carrying the source URI, the destination URI and a
   * shape index of 0 or 1. The dialog is not cancelable, so the user must choose.
   */
  public void showShapeChooser(final Uri imgUri) {
    final Uri imgTempUri = ButtonMasterUtils.createCropTempUri();
    if (imgTempUri == null) {
      return;
    }
    
    if (imgUri != null) {
      LayoutInflater layoutInflater = getLayoutInflater();
      View dialogView = layoutInflater.inflate(R.layout.layout_shape_chooser, null);

      dialogView.findViewById(R.id.squareShape)
          .setOnClickListener(new CheckboxListener(this, imgUri, imgTempUri, 0));

      dialogView.findViewById(R.id.SquareShapeLabel)
          .setOnClickListener(new IconPickerClickListener(this, imgUri, imgTempUri, 0));

      dialogView.findViewById(R.id.circleShape)
          .setOnClickListener(new CheckboxListener(this, imgUri, imgTempUri, 1));

      dialogView.findViewById(R.id.CircleShapeLabel)
          .setOnClickListener(new IconPickerClickListener(this, imgUri, imgTempUri, 1));

      shapeDialog = new AlertDialogFragment();
      shapeDialog.titleRes = R.string.crop_image_shape_title;
      shapeDialog.setCancelable(false);
      shapeDialog.customView = dialogView;
      shapeDialog.show(getSupportFragmentManager(), "icon shape chooser dlg");
    }
  }

  /**
   * Launches UCrop with a 1:1 ratio. The result is limited to the same crop size the handler uses,
   * and the working bitmap to half the screen's shorter side; for example, 1080x2340 gives 540.
   * The shape is stored in cropShape for the handler and, here, only changes the overlay: a dimmed
   * circle for 2 and a crop frame for 1, 3 and 4.
   */
  public void startCrop(Uri uri, Uri toUri, int shape) {
    if (toUri == null) {
      return;
    }

    final int IMG_FILE_SIZE = getResources().getDimensionPixelSize(R.dimen.icon_file_size);
    final int IMG_CROP_SIZE = IMG_FILE_SIZE * getResources().getInteger(R.integer.max_crop_scale)/100;
    Point screenSize = DisplayUtils.getDisplaySize(this, true);
    final int screenLeastSize = Math.min(screenSize.x, screenSize.y);
    final int maxBitmapSize = screenLeastSize/2;
    
    UCrop.Options options = new UCrop.Options();
    options.setMaxBitmapSize(maxBitmapSize);
    
    final int primaryColor = ViewUtils.resolveColor(this,
            R.attr.colorPrimary, Color.RED);
    final int primaryDarkColor = ViewUtils.resolveColor(this,
            R.attr.colorPrimaryDark, Color.RED);
    final int primaryAccentColor = ViewUtils.resolveColor(this,
            R.attr.colorAccent, Color.RED);

    options.setStatusBarColor(primaryDarkColor);
    options.setToolbarColor(primaryDarkColor);
    options.setToolbarWidgetColor(primaryAccentColor);
    options.setActiveControlsWidgetColor(primaryColor);
    options.setLogoColor(primaryAccentColor);

    // The output format is PNG, which is lossless, so the quality value has no effect on it.
    options.setCompressionQuality(50);
    options.setCompressionFormat(Bitmap.CompressFormat.PNG);

    // Use Dimmed
    if (shape == 2) {
      options.setCircleDimmedLayer(true);
    } else if (shape == 1) {
      options.setShowCropFrame(true);
    } else if (shape == 3) {
      options.setShowCropFrame(true);
    } else if (shape == 4) {
      options.setShowCropFrame(true);
    }

    cropShape = shape;
    Analytics.logEvent("CropImage");
    UCrop.of(uri, toUri)
        .withOptions(options)
        .withAspectRatio(1f, 1f)
        .withMaxResultSize(IMG_CROP_SIZE, IMG_CROP_SIZE)
        .start(this);
  }

  public void pickImageFromGallery() {
    // On API 33 and later the system photo picker needs no storage permission. If launching it
    // throws, the code falls through to the permission-based gallery path.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33+
      try {
        ActivityResultContracts.PickVisualMedia.ImageOnly reqpick
            = ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
        PickVisualMediaRequest reqPickRequest
            = new PickVisualMediaRequest.Builder()
                .setMediaType(reqpick)
                .build();
        // Launch the photo picker and let the user choose an image.
        mediaPermissionLauncher.launch(reqPickRequest);
        return;
      } catch (Exception error) {
      }
    }

    // Asks for READ_MEDIA_IMAGES on API 33 and later, or the storage group before that. If any
    // permission is missing it is requested, and awaitingPermission lets
    // onRequestPermissionsResult call this method again once granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33+
      requestedPermissions = new String[]{
          Manifest.permission.READ_MEDIA_IMAGES
      };
    } else {
      requestedPermissions = PermissionRequester.PermissionGroups.storagePermissions;
    }

    boolean missed = PermissionRequester.hasMissingPermission(requestedPermissions);
    if (missed) {
      permissionHelper.requestPermissions(requestedPermissions, false);
      awaitingPermission = true;
      return;
    }
    
    // Without a usable image picker the user is prompted to install one, and no intent is sent.
    boolean pickerInstalled = ButtonMasterUtils.ensureImagePicker(this);
    if (!pickerInstalled) {
      ButtonMasterUtils.showInstallPhotoPicker(this);
      return;
    }

    Intent pickerIntent = null;

    // Tries a device-specific gallery package on devices the helper identifies, then a fixed
    // photos package, then the package of the first activity answering ACTION_PICK. A package is
    // kept only if its intent resolves. If no package is set, the system picks the handler.
    if (PermissionHelper.isXiaomiDevice(this)) {
      // Xiaomi stock picker
      pickerIntent = new Intent(Intent.ACTION_PICK, 
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      pickerIntent.setPackage("com.miui.gallery");
      if (!DisplayUtils.isIntentResolvable(this, pickerIntent)) {
        pickerIntent = null;
      }
    }

    if (pickerIntent == null) {
      // Google Photos, else the first app that handles the pick action
      pickerIntent = new Intent(Intent.ACTION_PICK, 
              MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      pickerIntent.setPackage("com.google.android.apps.photos");
      if (!DisplayUtils.isIntentResolvable(this, pickerIntent)) {
        pickerIntent = new Intent(Intent.ACTION_PICK, 
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        List<ResolveInfo> results = getPackageManager().queryIntentActivities(pickerIntent, 0);
        if (results != null && results.size() > 0) {
          pickerIntent.setPackage(results.get(0).activityInfo.packageName);
        }
      }
    }

    try {
      // A missing handler falls back to the install prompt. On success, code 1000 routes the
      // chosen image to showShapeChooser.
      startActivityForResult(pickerIntent, 1000); // result to onActivityResult
    } catch (ActivityNotFoundException activityError) {
      ButtonMasterUtils.showInstallPhotoPicker(this);
    }
  }

  /**
   * Reuses the launching intent as the result data, adds the chosen icon and the current category,
   * and closes the picker. The cast requires ButtonIcon to be Parcelable.
   */
  public void finishWithIcon(final ButtonIcon ic) {
    Intent intent = getIntent();
    intent.putExtra("buttonIcon", (Parcelable) ic);
    intent.putExtra("category", category);
    setResult(RESULT_OK, intent);
    finish();
  }

}
