/*
 * Lets the user build and reorder the list of icons the floating ball cycles through, and choose
 * how often, and whether in random order, the icon changes. onCreate checks and binds the layout,
 * loads the stored icons into IconAdapter wrapped by a drag-and-drop manager, reads the stored
 * duration and random flag, and registers a local receiver for icon-removal broadcasts. Icons
 * returned from an editor, drag moves, removal broadcasts, duration picks and random toggles each
 * write to ConfigManager storage and then call ServiceFloatingBall.updateIconSettings. The
 * adapter's list is the shared state; the item with key -1 is treated as an add cell kept at the
 * end, and new icons are inserted before it. onDestroy unregisters the receiver and releases the
 * drag manager and wrapped adapter.
 */
package com.obvania.buttonmaster.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.AppCompatTextView;
import callbacks.SyncTaskDispatcher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.card.MaterialCardView;
import com.obvania.base.icon.ButtonIcon;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.service.ServiceFloatingBall;
import com.obvania.buttonmaster.ui.widget.MySwitchButton;

import app.backup.ButtonIconCache;

import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator;

import app.action.BaseActivity;
import base.IconClickListener;

import config.ConfigManager;

import databinding.ActivityMultipleIconsSettingBinding;

import app.dialog.AlertDialogFragment;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;

import app.core.DialogCallback;

import app.notice.ButtonMasterUtils;

import itembinding.SettingItemSwitchBinding;
import itembinding.SettingItemValueBinding;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import app.permission.PrefsStore;

import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;

import app.logging.ViewUtils;

public class ActivityMultipleIconsSetting extends BaseActivity {

	/**
	 * Starting value for the preselected row in the duration dialog, kept when the current
	 * duration matches none of the eight known values.
	 */
	public static final int defaultIndex = 0;
	/**
	 * When -1, onActivityResult inserts the returned icon before the last item; any other value
	 * makes it replace the icon at that position.
	 */
	public int editPosition = -1;
	public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    /**
     * The adapter produced by dragHelper around iconAdapter; this wrapper, not iconAdapter, is
     * what the RecyclerView holds, and onDestroy releases it.
     */
    public RecyclerView.Adapter adapter;
    public RecyclerViewDragDropManager dragHelper;
    
    /**
     * Milliseconds between icon changes; only eight values are recognised, and updateDurationText
     * turns any other value into 60000.
     */
    public long iconChangeDuration;
    public boolean randomChange;
    /**
     * Labels in the same order as the indexes used by DurationClickListener and
     * DurationSelectListener: 0 is 5 seconds, 4 is one minute, 7 is one week.
     */
    public final ArrayList<String> durationLabels = new ArrayList<>();

    public ActivityMultipleIconsSettingBinding binding;
    public IconAdapter iconAdapter;
    
    /**
     * Created once with the activity; registered in onCreate and unregistered in onDestroy, so the
     * same instance must be used for both calls.
     */
    public final IconRemovedReceiver iconRemovedReceiver = new IconRemovedReceiver();
    public final RandomSwitchListener randomSwitchListener = new RandomSwitchListener();
    public final DurationClickListener durationClickListener = new DurationClickListener();

    @NonNull
	@Override
	public final String getScreenName() {
    	return "MultipleIcons";
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request code 1000 is handled; every other result is
		// ignored.
		if (requestCode != 1000 || resultCode != RESULT_OK) {
			return;
		}

        final ButtonIcon buttonIcon = data.getParcelableExtra("buttonIcon");
		if (buttonIcon == null) {
			return;
		}

        if (iconAdapter != null) {
            int position = editPosition;

            final ArrayList<ButtonIcon> iconList = iconAdapter.iconList;

            if (position == -1) {
                // Inserting at size - 1 keeps the last item in place; with two icons plus the add
                // cell (size 3) the new icon goes to index 2 and the add cell moves to 3.
                int insertPos = iconList.size() - 1;
                iconList.add(insertPos, buttonIcon);
                iconAdapter.notifyItemInserted(insertPos);

            } else {
                iconList.set(position, buttonIcon);
                iconAdapter.notifyItemChanged(position);
            }

            //保存
            saveIconKeys();
            // The keys are written first, and only then is the service told to refresh its icon
            // settings.
            ServiceFloatingBall.updateIconSettings();

            // 延迟 200 毫秒执行
            new Handler().postDelayed(new SyncTaskDispatcher(24, this), 200L);
        }
    }

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Inflated without a parent, since this view becomes the content view itself.
        View view = getLayoutInflater().inflate(R.layout.activity_multiple_icons_setting, null, false);

        // 逐个检查布局中必需的视图，缺失时记录其 ID
        ActivityMultipleIconsSettingBinding binding = null;
        // Each lookup runs only when the one before found its view, so when the chain stops, id
        // names the first missing view; eight views are checked, but the binding keeps only the
        // root, the two setting items, the list and the tip text.
        int id = R.id.bottomLayout;
        if ((RelativeLayout) ViewUtils.findChildViewById(view, id) != null) {
            id = R.id.durationItem;
            View durationView = ViewUtils.findChildViewById(view, id);
            if (durationView != null) {
                SettingItemValueBinding durationBinding = SettingItemValueBinding.bind(durationView);
                id = R.id.cardView;
                if ((MaterialCardView) ViewUtils.findChildViewById(view, id) != null) {
                    id = R.id.headerLayout;
                    if ((RelativeLayout) ViewUtils.findChildViewById(view, id) != null) {
                        id = R.id.randomItem;
                        View randomView = ViewUtils.findChildViewById(view, id);
                        if (randomView != null) {
                            SettingItemSwitchBinding randomBinding = SettingItemSwitchBinding.bind(randomView);
                            id = R.id.recyclerView;
                            RecyclerView iconListView = (RecyclerView) ViewUtils.findChildViewById(view, id);
                            if (iconListView != null) {
                                id = R.id.scrollView;
                                if ((ScrollView) ViewUtils.findChildViewById(view, id) != null) {
                                    id = R.id.tipText;
                                    AppCompatTextView hintText = (AppCompatTextView) ViewUtils.findChildViewById(view, id);
                                    if (hintText != null) {
                                        id = R.id.toolbar;
                                        if ((MaterialToolbar) ViewUtils.findChildViewById(view, id) != null) {
                                            CoordinatorLayout rootView = (CoordinatorLayout) view;
                                            binding = new ActivityMultipleIconsSettingBinding(rootView,
                                                    durationBinding, randomBinding, iconListView, hintText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        if (binding == null) {
            // getResourceName yields the full package:type/name form of the missing view's ID for
            // the message.
            String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(id));
            throw new NullPointerException(message);
        }
        this.binding = binding;
        setContentView(view);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            // Color.RED is passed as the fallback colour if colorPrimary cannot be resolved from
            // the theme.
            int backgroundColor = ViewUtils.resolveColor(this,
                    com.google.android.material.R.attr.colorPrimary, Color.RED);
            ColorDrawable colorDrawable = new ColorDrawable(backgroundColor);
            actionBar.setBackgroundDrawable(colorDrawable);
        }

        binding.tipText.setText(String.format(Locale.getDefault(), "* %s", getString(R.string.multipleIconLongPressToDelete)));
		recyclerView = binding.recyclerView;
	    // A single-row horizontal grid, so the icons form one line that scrolls sideways.
	    layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
	    dragHelper = new RecyclerViewDragDropManager();
        final Context c = this;

        // The cast requires the shadow drawable to be a nine-patch; it is drawn around the item
        // being dragged.
        NinePatchDrawable drawable = (NinePatchDrawable) ContextCompat.getDrawable(c, R.drawable.bottom_drawer_shadow);
        dragHelper.setDraggingItemShadowDrawable(drawable);

        // Dragging begins only after a 750 ms long press, never from a plain move, so short taps
        // still reach the item click listener.
        dragHelper.setInitiateOnLongPress(true);
        dragHelper.setInitiateOnMove(false);
        dragHelper.setLongPressTimeout(750);

        dragHelper.setDragStartItemAnimationDuration(250);
        dragHelper.setDraggingItemAlpha(0.8f);
        dragHelper.setDraggingItemScale(1.3f);
        dragHelper.setDraggingItemRotation(15.0f);

        // Icons of source type 102 are kept only when an image file exists at their
        // customIconPath; icons of any other type are always kept.
        final ArrayList<ButtonIcon> tempList1 = ConfigManager.getInstance().getButtonIcons();
        final ArrayList<ButtonIcon> tempList2 = new ArrayList<>();
        for (int i = 0; i < tempList1.size(); i++) {
            final ButtonIcon buttonIcon = tempList1.get(i);

            if (buttonIcon.sourceType != 102) {
                tempList2.add(buttonIcon);

            } else {
                String imagePath = ButtonMasterUtils.customIconPath(c, buttonIcon.key);
                File file = new File(imagePath);
                if (file.exists()) {
                    tempList2.add(buttonIcon);
                }
            }
        }

        // IconAdapter copies tempList2 into its own list, and that copy is the list every later
        // change works on.
        iconAdapter = new IconAdapter(this, tempList2);
        adapter = dragHelper.createWrappedAdapter(iconAdapter);

	    RecyclerView.ItemAnimator animator = new DraggableItemAnimator();
	    recyclerView.setLayoutManager(layoutManager);
	    recyclerView.setAdapter(adapter);
	    recyclerView.setItemAnimator(animator);
	    // The drag manager is attached once the layout manager, wrapped adapter and animator are
	    // in place.
	    dragHelper.attachRecyclerView(recyclerView);

        final ArrayList<String> durationLabels = this.durationLabels;
        durationLabels.add(getString(R.string.fiveSecond1, 5));
        durationLabels.add(getString(R.string.fiveSecond1, 10));
        durationLabels.add(getString(R.string.fiveSecond1, 15));
        durationLabels.add(getString(R.string.fiveSecond1, 30));
        durationLabels.add(getString(R.string.oneMinute));
        durationLabels.add(getString(R.string.oneHour));
        durationLabels.add(getString(R.string.oneDay));
        durationLabels.add(getString(R.string.oneWeek));

        // 60000 ms and false are the defaults passed for the duration and the random flag.
        iconChangeDuration = ConfigManager.getInstance().storage.getLong("IconChangeDuration", 60000L);
        randomChange = ConfigManager.getInstance().storage.getBoolean("RandomChange", false);

        RelativeLayout view1 = binding.durationItem.itemLayout;
        ImageView imageView1 = binding.durationItem.iconView;
        TextView textView1 = binding.durationItem.titleText;
        imageView1.setImageResource(R.drawable.live_clock_48px);
        textView1.setText(R.string.buttonDuration);
        view1.setOnClickListener(durationClickListener);
        // This may also replace an unknown stored duration with 60000 in memory only; storage is
        // rewritten only when the user picks a value.
        updateDurationText();

        RelativeLayout view2 = binding.randomItem.itemLayout;
        MySwitchButton switchButton = binding.randomItem.switchButton;
        ImageView imageView2 = binding.randomItem.iconView;
        TextView textView2 = binding.randomItem.titleText;
        switchButton.setToggleBlocked(true);
        // The switch starts from the stored flag; the row's click listener, not the switch,
        // changes both the switch and randomChange.
        switchButton.setChecked(randomChange);
        textView2.setText(R.string.randomButton);
        imageView2.setImageResource(R.drawable.api_36px);
        view2.setOnClickListener(randomSwitchListener);

        IntentFilter intentFilter = new IntentFilter();
        // The same action string is compared again, ignoring case, in IconRemovedReceiver.
        intentFilter.addAction("com.obvania.base.action.NOTIFY_USER_ICON_REMOVED");

        // Registered through LocalBroadcastManager, so only broadcasts sent through it inside this
        // app reach the receiver.
        LocalBroadcastManager.getInstance(c).registerReceiver(iconRemovedReceiver, intentFilter);
    }
    
	@Override
	public final void onDestroy() {
		super.onDestroy();
		
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(iconRemovedReceiver);
    	
        // Teardown order: release the drag manager, detach animator and adapter from the
        // RecyclerView, then release the wrapped adapter chain, and null each field so a second
        // pass skips it.
        if (dragHelper != null) {
        	dragHelper.release();
        	dragHelper = null;
        }
	    if (recyclerView != null) {
	        recyclerView.setItemAnimator(null);
	        recyclerView.setAdapter(null);
	        recyclerView = null;
	    }
	    if (adapter != null) {
        	WrapperAdapterUtils.releaseAll(adapter);
        	adapter = null;
        }
	}
    
    /**
     * Shows the label matching iconChangeDuration, using the same strings as durationLabels; for
     * example 3600000 shows oneHour, while 20000 is reset to 60000 and shown as oneMinute.
     */
    public final void updateDurationText() {
        TextView durationText = binding.durationItem.valueText;
        final long iconChangeDuration = this.iconChangeDuration;

        if (5000L == iconChangeDuration) {
            durationText.setText(getString(R.string.fiveSecond1, 5));

        } else if (10000L == iconChangeDuration) {
            durationText.setText(getString(R.string.fiveSecond1, 10));

        } else if (15000L == iconChangeDuration) {
            durationText.setText(getString(R.string.fiveSecond1, 15));

        } else if (30000L == iconChangeDuration) {
            durationText.setText(getString(R.string.fiveSecond1, 30));

        } else if (60000L == iconChangeDuration) {
            durationText.setText(R.string.oneMinute);

        } else if (3600000L == iconChangeDuration) {
            durationText.setText(R.string.oneHour);

        } else if (86400000L == iconChangeDuration) {
            durationText.setText(R.string.oneDay);

        } else if (604800000L == iconChangeDuration) {
            durationText.setText(R.string.oneWeek);

        } else {
            this.iconChangeDuration = 60000L;
            durationText.setText(R.string.oneMinute);
        }
    }

    /**
     * Stores the keys in list order as one comma-joined string, e.g. keys 5, 12 and -1 become
     * "5,12,-1"; a null or empty list stores an empty string, and nothing is written while
     * iconAdapter is null.
     */
    public final void saveIconKeys() {
        if (iconAdapter != null) {
            ConfigManager config = ConfigManager.getInstance();
            ArrayList<ButtonIcon> iconList = iconAdapter.iconList;

            PrefsStore desktopStorage = config.storage;
            if (iconList == null || iconList.size() == 0) {
                desktopStorage.putString("IconKeyList", "");
            } else {
                int size = iconList.size();
                Integer[] array = new Integer[size];
                for (int i = 0; i < size; i++) {
                    array[i] = iconList.get(i).key;
                }
                String str = TextUtils.join(",", array);
                desktopStorage.putString("IconKeyList", str);
            }
        }
    }

    /**
     * Opens a single-choice dialog of the eight durations with the current one preselected.
     */
    private final class DurationClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
        	final ActivityMultipleIconsSetting ac = ActivityMultipleIconsSetting.this;

        	// Maps the current duration to its label index, e.g. 3600000 gives 5; an unmatched
        	// value leaves defaultIndex.
        	int index = defaultIndex;
        	final long iconChangeDuration = ac.iconChangeDuration;
            if (5000L == iconChangeDuration) {
                index = 0;

            } else if (10000L == iconChangeDuration) {
                index = 1;

            } else if (15000L == iconChangeDuration) {
                index = 2;

            } else if (30000L == iconChangeDuration) {
                index = 3;

            } else if (60000L == iconChangeDuration) {
                index = 4;

            } else if (3600000L == iconChangeDuration) {
                index = 5;

            } else if (86400000L == iconChangeDuration) {
                index = 6;

            } else if (604800000L == iconChangeDuration) {
                index = 7;
            }

            // The preselected index goes to the select listener so that choosing the current value
            // again changes nothing.
            final DialogInterface.OnClickListener listener = new DurationSelectListener(index, this);
            AlertDialogFragment dialog = AlertDialogFragment.newInstance(true);
            // The lambda hands the fragment's underlying Dialog to the listener, which needs it to
            // dismiss the dialog after a new choice.
            dialog.setSingleChoiceItems(ac.durationLabels.toArray(new String[0]), index, which -> listener.onClick(dialog.getDialog(), which), true);
            dialog.titleRes = R.string.buttonDuration;
            dialog.negativeListener = new DialogCallback(18);
            dialog.negativeTextRes = R.string.cancel;
            dialog.show(ac.getSupportFragmentManager(), "language list");
        }
        
        /**
         * Turns a chosen row index back into milliseconds and saves it, unless it is the row that
         * was already selected.
         */
        private final class DurationSelectListener implements DialogInterface.OnClickListener {
        	private final ActivityMultipleIconsSetting activity;
        	private final int defaultIndex;
        	
        	DurationSelectListener(int index, DurationClickListener durationClickListener) {
        		activity = ActivityMultipleIconsSetting.this;
        		defaultIndex = index;
        	}
        	
            @Override
            public final void onClick(DialogInterface dialog, int which) {
            	// Choosing the preselected row returns before dismissing, writing or notifying
            	// anything.
            	if (defaultIndex == which) {
                    return;
                }

                dialog.dismiss();
                
                // Indexes 0 to 7 mirror durationLabels; any other index returns without changing
                // the duration.
                long duration = 60000L;
            	switch (which) {
				case 0: {
                    duration = 5000L;
                    break;
				}
				case 1: {
                    duration = 10000L;
                    break;
				}
				case 2: {
                    duration = 15000L;
                    break;
				}
				case 3: {
                    duration = 30000L;
                    break;
				}
				case 4: {
                    duration = 60000L;
                    break;
				}
				case 5: {
                    duration = 3600000L;
                    break;
				}
				case 6: {
                    duration = 86400000L;
                    break;
				}
				case 7: {
                    duration = 604800000L;
                    break;
				}
				default:
                    return;
				}
            	// Order: update the field, refresh the label, write storage, then tell the service
            	// to refresh.
            	activity.iconChangeDuration = duration;
            	activity.updateDurationText();

            	ConfigManager config = ConfigManager.getInstance();
            	config.storage.putLong("IconChangeDuration", duration);
            	ServiceFloatingBall.updateIconSettings();
            }
        }
    }

    /**
     * Flips the random-change setting from the switch's current state and saves it.
     */
    private final class RandomSwitchListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
        	final ActivityMultipleIconsSetting ac = ActivityMultipleIconsSetting.this;
        	MySwitchButton switchButton = ac.binding.randomItem.switchButton;
            // The wanted state is the opposite of what the switch shows; if randomChange already
            // equals it, nothing is changed, so the field and switch stay in step.
            boolean isEnabled = !switchButton.isChecked();
            if (ac.randomChange == isEnabled) {
                return;
            }

            ac.randomChange = isEnabled;
            switchButton = ac.binding.randomItem.switchButton;
            switchButton.setChecked(isEnabled);

            ConfigManager config = ConfigManager.getInstance();
            config.storage.putBoolean("RandomChange", ac.randomChange);
            ServiceFloatingBall.updateIconSettings();
        }
    }

    /**
     * Removes an icon from the list when a removal broadcast names its key.
     */
    private final class IconRemovedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null)
                return;

            String action = intent.getAction();
            if (TextUtils.isEmpty(action))
                return;

            if ("com.obvania.base.action.NOTIFY_USER_ICON_REMOVED".equalsIgnoreCase(action)) {
                int key = intent.getIntExtra("iconKey", -1);
                if (iconAdapter == null) {
                    return;
                }

                ArrayList<ButtonIcon> iconList = iconAdapter.iconList;
                boolean hasRemoved = false;

                // Only the first icon with a matching key is removed; the loop stops right after,
                // so removing while iterating never skips items.
                for (int i = 0, len = iconList.size(); i < len; i++) {
                    if (iconList.get(i).key == key) {
                        iconList.remove(i);
                        hasRemoved = true;
                        break;
                    }
                }

                if (hasRemoved) {
                    // Saving, the service refresh and the redraw all happen only while the adapter
                    // still holds the activity; notifyDataSetChanged redraws every cell because
                    // later items shift and renumber.
                    ActivityMultipleIconsSetting ac = iconAdapter.activityRef.get();
                    if (ac != null) {
                        ac.saveIconKeys();
                        ServiceFloatingBall.updateIconSettings();
                        iconAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
    
    /**
     * Static, so it reaches the activity only through a weak reference; it owns the icon list that
     * the activity, receiver and drag callbacks all change in place.
     */
    public static final class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconViewHolder> implements DraggableItemAdapter<IconAdapter.IconViewHolder> {
    	
    	/**
    	 * Pixel size of a thumbnail, read from the iconSizeInMultipleIconList dimension.
    	 */
    	public final int thumbSize;
    	public final WeakReference<ActivityMultipleIconsSetting> activityRef;
        public final ArrayList<ButtonIcon> iconList = new ArrayList<>();

        public IconAdapter(ActivityMultipleIconsSetting ac, ArrayList<ButtonIcon> iconList) {
        	activityRef = new WeakReference<>(ac);
        	this.iconList.clear();
            this.iconList.addAll(iconList);

            thumbSize = ac.getResources()
                    .getDimensionPixelSize(R.dimen.iconSizeInMultipleIconList);

            // Item ids come from getItemId, i.e. from each icon object's hashCode.
            setHasStableIds(true);
        }
        
        @NonNull
		@Override
        public final IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.multipleicon_item, parent, false);
            return new IconViewHolder(view);
        }

		@Override
        public final void onBindViewHolder(@NonNull IconViewHolder viewHolder, int position) {
        	// With the activity gone, nothing is drawn and only the click listener is set.
        	final ActivityMultipleIconsSetting ac = activityRef.get();
        	if (ac != null) {
        		ArrayList<ButtonIcon> iconList = this.iconList;
            	ButtonIcon buttonIcon = null;
            	// An out-of-range position is caught and leaves buttonIcon null, so the visuals
            	// are skipped for that cell.
            	try {
            		buttonIcon = iconList.get(position);
            	} catch (Exception ignored) {}
            	if (buttonIcon != null) {
            		final int key = buttonIcon.key;
            		final View addView = viewHolder.addView;
    	        	final ImageView iconView = viewHolder.iconView;
    	            View overlayView = viewHolder.overlayView;
    	            TextView indexText = viewHolder.indexText;
    	            // Key -1 shows only the add view; icon, number and overlay are hidden.
    	            if (key == -1) {
    	            	overlayView.setVisibility(View.GONE);
    	                indexText.setVisibility(View.INVISIBLE);
    	                iconView.setVisibility(View.INVISIBLE);
    	                addView.setVisibility(View.VISIBLE);

    	            } else {
    	            	int type = buttonIcon.sourceType;
    	            	if (type == 1) {
    	            		overlayView.setVisibility(View.VISIBLE);
        	                indexText.setVisibility(View.VISIBLE);
        	                iconView.setVisibility(View.VISIBLE);
        	                addView.setVisibility(View.GONE);

        	                AnimationDrawable drawable = (AnimationDrawable) ContextCompat.getDrawable(ac, R.drawable.animation_hourglass);
        	                drawable.start();

    	            		// An animated icon gets a looping animation from ButtonIconCache; if
    	            		// none can be built, the static resource is shown instead.
    	            		if (buttonIcon.isAnimator) {
    	            			drawable = ButtonIconCache.createAnimation(ac, buttonIcon);

    	            			if (drawable != null) {
    	            				drawable.setOneShot(false);
    	            				iconView.setImageDrawable(drawable);
    	            				drawable.start();

    	            			} else {
    	            				iconView.setImageResource(buttonIcon.iconResId);
    	            			}

    	            		} else {
    	            			iconView.setImageResource(buttonIcon.iconResId);
    	            		}

    	            	} else if (type == 102 || type == 3 || type == 4) {
    	            		overlayView.setVisibility(View.VISIBLE);
    	            		indexText.setVisibility(View.VISIBLE);
    	            		iconView.setVisibility(View.VISIBLE);
	                        addView.setVisibility(View.GONE);

	                        String imagePath = ButtonMasterUtils.customIconPath(ac, buttonIcon.key);

	                        int width = thumbSize;
	                        int height = width;
	                        if (type == 3) {
	                        	height = (int) (width * 0.078125f);
	                        } else if (type == 4) {
	                        	width = (int) (width * 0.078125f);
	                        }

    	                    com.bumptech.glide.Glide.with(ac)
    	                            .load(new File(imagePath))
    	                            .override(width, height)
    	                            .fitCenter()
    	                            .into(iconView);
        				}
    	            }

    	            // Numbers are one-based: position 0 shows "1".
    	            indexText.setText(String.valueOf(position + 1));

    	            // 按键 92 显示角标
                    ImageView badgeView = viewHolder.badgeView;
                    // Any other key clears the badge, so a recycled holder keeps no badge from a
                    // key 92 cell.
                    if (key == 92) {
                        badgeView.setImageResource(R.drawable.logo_access_24px);

                    } else {
                        badgeView.setImageDrawable(null);
                    }
            	}
        	}
        	
        	// Set on every bind with the current position, even when the activity reference is
        	// gone.
        	viewHolder.container.setOnClickListener(new IconClickListener(this, position, viewHolder));
        }

		@Override
        public final int getItemCount() {
            return iconList.size();
        }
		
		@Override
        public final long getItemId(int position) {
            return iconList.get(position).hashCode();
        }
		
		@Override
		public final int getItemViewType(int position) {
			// Each position is its own view type, so a holder is recycled only into the same
			// position.
			return position;
		}
		
		@Override
		public final ItemDraggableRange onGetItemDraggableRange(@NonNull IconViewHolder holder, int position) {
			// Any position from 0 to size - 2 is allowed as a drop target: the add cell stays last.
			return new ItemDraggableRange(0, iconList.size() - 2);
		}
		
		@Override
		public final boolean onCheckCanStartDrag(@NonNull IconViewHolder holder, int position, int x, int y) {
			// A drag may start on any item whose key is not -1.
			final ArrayList<ButtonIcon> iconList = this.iconList;
			// Every icon but the add cell (key -1) can be dragged, custom icons (negative keys)
			// too, so the add cell stays in place.
			return iconList.get(position).key != -1;
		}
		
		@Override
		public final void onMoveItem(int fromPosition, int toPosition) {
			final ArrayList<ButtonIcon> iconList = this.iconList;
			// Remove then insert moves one item, e.g. from 0 to 2, [A, B, C, +] becomes [B, C, A,
			// +].
			iconList.add(toPosition, iconList.remove(fromPosition));
			ActivityMultipleIconsSetting ac = activityRef.get();
		}

		@Override
		public final void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
			// The order is saved and the service refreshed only when the item ended up somewhere
			// new; the full redraw updates every shifted item's number.
			if (fromPosition != toPosition) {
				ActivityMultipleIconsSetting ac = activityRef.get();
	        	if (ac != null) {
	        		ac.saveIconKeys();
	        		ServiceFloatingBall.updateIconSettings();
		            notifyDataSetChanged();
	        	}
			}
		}

		@Override
		public final boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
			// Every drop position inside the range from onGetItemDraggableRange is accepted.
			return true;
		}

		@Override
		public final void onItemDragStarted(int position) {
		}

        /**
         * Looks up the item layout's views once by ID so binding reuses them.
         */
        public static final class IconViewHolder extends AbstractDraggableItemViewHolder {

	        public final RelativeLayout container;
	        public final ImageView iconView;
	        public final TextView indexText;
	        public final View overlayView;
	        public final View addView;
	        public final ImageView badgeView;

	        public IconViewHolder(View itemView) {
	            super(itemView);

	            container = itemView.findViewById(R.id.container);
	            iconView = itemView.findViewById(R.id.icon);
	            indexText = itemView.findViewById(R.id.index);
	            overlayView = itemView.findViewById(R.id.overlay);
	            addView = itemView.findViewById(R.id.add);
                badgeView = itemView.findViewById(R.id.badge);
	        }
        }
    }
}
