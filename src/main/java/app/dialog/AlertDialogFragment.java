/*
 * Wraps an AlertDialog built with MaterialAlertDialogBuilder in a dialog fragment that callers
 * configure through public fields and setters before showing it. onCreateDialog reads that
 * configuration once. It folds the alias fields into the main ones, picks each of icon, title and
 * message from a resource id first and a plain value second, adds buttons only for listeners that
 * are set, and turns items into a ListView backed by ItemAdapter. Button taps go through
 * ButtonClickListener and row taps through ItemAdapter.onClick, and both read the listeners back
 * from this fragment at tap time. onStart applies state that needs the shown dialog's buttons.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.obvania.buttonmaster.R;
import com.obvania.buttonmaster.ui.widget.CustomRadioBox;

import java.lang.ref.WeakReference;

import app.logging.ViewUtils;
import listener.ClickListener;

public class AlertDialogFragment extends SafeDialogFragment {

    /**
     * title and message are used only when titleRes or messageRes is 0; message starts as an empty
     * string, which counts as unset.
     */
    public String title, message;
    public SpannableStringBuilder messageText;
    /**
     * items and itemSubtexts match by index; itemSubtexts may be null, and an empty entry hides
     * that row's info button.
     */
    public CharSequence[] items, itemSubtexts;
    public PositiveListener positiveListener;
    public NegativeListener negativeListener;
    public ItemSelectListener itemListener;
    public CancelListener cancelListener;
    /**
     * Created in onCreateDialog only while still null, so a builder set by the caller is used as
     * it is, theme included.
     */
    public MaterialAlertDialogBuilder builder;
    public Drawable icon;
    /**
     * themeResId reaches the builder only when it is above 0; both -1 and 0 leave the builder on
     * its default theme.
     */
    public int iconRes = 0, themeResId = -1;
    public int titleRes, messageRes, positiveTextRes, negativeTextRes;
    public View customView;
    public int checkedItem;
    /**
     * Kept so that onStart can apply it once the button exists; a change made before the dialog is
     * shown is only stored here.
     */
    public boolean positiveEnabled = true;
    /**
     * When false, the positive button still appears, but tapping it only closes the dialog without
     * calling positiveListener.
     */
    public boolean withPositiveCallback = true;
    public boolean showRadio = true;
    // Other names callers set before show(); onCreateDialog joins them to the fields above.
    public int titleResId;
    public CharSequence[] itemTitles, itemDescriptions;
    public boolean singleChoice = true;
    public CancelListener dismissListener;
    public NegativeListener callback;
    public int negativeTextResId;

    public AlertDialogFragment() {
        message = "";
    }

    /**
     * A new dialog that the back key and an outside tap may dismiss, or not.
     */
    public static AlertDialogFragment newInstance(boolean cancelable) {
        AlertDialogFragment dialog = new AlertDialogFragment();
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each alias replaces its main field only when set, so an alias left at 0 or null keeps a
        // value set through the main name; singleChoice can turn the radios off but never on.
        if (titleResId != 0) titleRes = titleResId;
        if (itemTitles != null) items = itemTitles;
        if (itemDescriptions != null) itemSubtexts = itemDescriptions;
        if (!singleChoice) showRadio = false;
        if (dismissListener != null) cancelListener = dismissListener;
        if (callback != null) negativeListener = callback;
        if (negativeTextResId != 0) negativeTextRes = negativeTextResId;
        if(builder == null) {
            if(themeResId > 0) {
                builder = new MaterialAlertDialogBuilder(getActivity(), themeResId);
            } else {
                builder = new MaterialAlertDialogBuilder(getActivity(), 0);
            }
        }

        // A resource id wins over the plain value; with neither set, the dialog gets no icon.
        if(iconRes != 0) {
            builder.setIcon(iconRes);
        } else if(icon != null) {
            builder.setIcon(icon);
        }

        if(titleRes != 0) {
            builder.setTitle(titleRes);
        } else if(!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        SpannableStringBuilder messageText = new SpannableStringBuilder();
        if(messageRes != 0) {
            messageText.append(getString(messageRes));
        } else if(!TextUtils.isEmpty(message)) {
            messageText.append(message);
        } else if(this.messageText != null) {
            messageText.append(this.messageText);
        }

        // Buttons appear only for listeners that are set; a text id alone adds no button.
        if(negativeListener != null) {
            builder.setNegativeButton(negativeTextRes, new ButtonClickListener(0, this));
        }
        if(positiveListener != null) {
            if(withPositiveCallback) {
                builder.setPositiveButton(positiveTextRes, new ButtonClickListener(1, this));
            } else {
                // With a null listener the AlertDialog still closes on tap, so this button
                // dismisses without any callback.
                builder.setPositiveButton(positiveTextRes, null);
            }
        }

        if(items != null) {
            // A list replaces any customView the caller set, and then goes through the parent
            // check below like any other custom view.
            customView = getLayoutInflater().inflate(R.layout.view_listview, null, false);
            ListView listView = customView.findViewById(R.id.vlList);
            final ItemAdapter adapter =
                    new ItemAdapter(
                            getActivity(), items, itemSubtexts, checkedItem, new ClickListener(6, this), showRadio);
            listView.setAdapter(adapter);
        }

        if(customView != null) {
            try {
                // A reused customView may still sit in an earlier dialog's layout, and setView on
                // a view that has a parent would throw, so it is detached first; a failure here is
                // only logged.
                final ViewParent parent = customView.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(customView);
                }
            } catch (Exception e) {
                ViewUtils.log("y", e.getMessage());
            }
            builder.setView(customView);
        } else {
            // The message shows only when there is no custom view, so a list or custom layout
            // hides it; messageRes comes first, then message, then messageText.
            if(this.messageRes > 0) {
                builder.setMessage(this.messageRes);
            } else if(!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            } else if(this.messageText != null) {
                builder.setMessage(this.messageText);
            }
        }

        final Dialog dialog = builder.create();
        dialog.getWindow();

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Dropping the listeners releases the caller's objects once the fragment is gone;
     * ButtonClickListener and onCancel check them for null.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        positiveListener = null;
        negativeListener = null;
        cancelListener = null;
    }

    @Override
    public final void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        new Handler().post(this::setPreferredSize);
    }

    private void setPreferredSize() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Runs for the back key or an outside tap when the dialog is cancelable, not for a dismiss
     * from a button or a row.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if(cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * Stores the state first so that onStart reapplies it, and changes the button at once if the
     * dialog is already showing; before the dialog exists, getDialog is null and the instanceof
     * test fails.
     */
    public final void setPositiveButtonEnabled(boolean enable) {
        Dialog dialog = getDialog();
        positiveEnabled = enable;
        if(dialog instanceof AlertDialog) {
            if(dialog != null) {
                try {
                    Button buttonOk = ((AlertDialog) dialog)
                            .getButton(DialogInterface.BUTTON_POSITIVE);
                    if (buttonOk != null) {
                        buttonOk.setEnabled(enable);
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * listener must be non-null for the button to appear; withCallback false keeps the button, but
     * a tap then only closes the dialog.
     */
    public final void setPositiveButton(int textResId, final PositiveListener listener, boolean withCallback) {
        positiveListener = listener;
        positiveTextRes = textResId;
        withPositiveCallback = withCallback;
    }

    /**
     * The negative button always calls back. Without withCallback it leaves the dialog open, so
     * that its listener (a form that checks its fields) closes it itself.
     */
    public final void setNegativeButton(int textResId, final NegativeListener listener, boolean withCallback) {
        negativeListener = listener;
        negativeTextRes = textResId;
        negativeCloses = withCallback;
    }

    /**
     * Read in onStart; false replaces the negative button's click handler with one that calls
     * negativeListener and leaves the dialog open.
     */
    public boolean negativeCloses = true;

    @Override
    public void onStart() {
        super.onStart();
        // AlertDialog buttons exist only once the dialog is shown, which has happened by onStart,
        // so the saved positiveEnabled is applied here.
        if (getDialog() instanceof AlertDialog) {
            Button buttonOk = ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
            if (buttonOk != null) {
                buttonOk.setEnabled(positiveEnabled);
            }
        }
        if (!negativeCloses && getDialog() instanceof AlertDialog) {
            ((AlertDialog) getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(v -> {
                if (negativeListener != null) negativeListener.onNegative();
            });
        }
    }

    /**
     * Other names callers use: the action button is the negative one, and dismissible is
     * cancelable.
     */
    public final void setActionButton(int textResId, final NegativeListener listener, boolean withCallback) {
        setNegativeButton(textResId, listener, withCallback);
    }

    public final void setDismissible(boolean dismissible) {
        setDialogCancelable(dismissible);
    }

    /**
     * Same as setChoiceItems; neither of them sets subtitles, which go in itemSubtexts or
     * itemDescriptions.
     */
    public final void setSingleChoiceItems(
            CharSequence[] items, int checkedItem, final ItemSelectListener listener, boolean showRadio) {
        setChoiceItems(items, checkedItem, listener, showRadio);
    }

    public final void setChoiceItems(
            CharSequence[] items, int checkedItem, final ItemSelectListener listener, boolean showRadio) {
        this.items = items;
        this.itemListener = listener;
        this.checkedItem = checkedItem;
        this.showRadio = showRadio;
    }

    public interface NegativeListener {
        void onNegative();
    }

    public interface PositiveListener {
        void onPositive();
    }

    public interface ItemSelectListener {
        void onItemSelected(int position);
    }

    public interface CancelListener {
        void onCancel();
    }

    /** A negative-place button's listener under another method name. */
    public interface ButtonListener extends NegativeListener {
        void onButtonClick();

        @Override
        default void onNegative() {
            onButtonClick();
        }
    }

    /**
     * Builds the rows for the dialog's items list: a radio box, a title, and an info button that
     * shows the row's subtitle through ActionClickListener. The context is held weakly and is read
     * back only when that info button is tapped.
     */
    public static final class ItemAdapter extends BaseAdapter implements View.OnClickListener {

        public final CharSequence[] items, subtitles;
        public final WeakReference<Context> contextRef;
        public final LayoutInflater inflater;
        public final ItemClickListener itemClickListener;
        /**
         * Fixed at construction; a row tap closes the dialog rather than moving the check.
         */
        public final int checkedIndex;
        public final boolean showRadio;

        public static final class ViewHolder {
            public CustomRadioBox radioBox;
            public TextView titleView;
            public int position;
            public View subtitleButton;
        }

        public interface ItemClickListener {
        }

        public ItemAdapter(
                FragmentActivity context,
                CharSequence[] items,
                CharSequence[] subtitles,
                int selectedIndex,
                final ClickListener l,
                boolean showRadio) {
            super();
            this.contextRef = new WeakReference<>(context);
            this.inflater = LayoutInflater.from(context);
            this.itemClickListener = l;
            this.items = items;
            this.subtitles = subtitles;
            this.checkedIndex = selectedIndex;
            this.showRadio = showRadio;
        }

        @Override
        public final int getCount() {
            return items.length;
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            View view = convertView;
            // A new row gets its click listener and ViewHolder once; a recycled row reuses both
            // from its tag.
            if (view == null) {
                view = inflater.inflate(R.layout.listview_item_checkable, null, false);
                view.setOnClickListener(this);
                holder = new ViewHolder();
                holder.radioBox = view.findViewById(R.id.rb);
                holder.radioBox.setVisibility(showRadio ? View.VISIBLE : View.GONE);
                holder.titleView = view.findViewById(R.id.tvItem);
                view.findViewById(R.id.listitem_checkbox_cover);
                holder.subtitleButton = view.findViewById(R.id.ibInfo);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // A recycled row may show a new position, so the position is refreshed on every bind
            // for onClick to read.
            holder.position = position;
            if (position <= items.length - 1) {
                holder.titleView.setText(items[position]);
                // The info button and its ActionClickListener are reset on each bind, so a
                // recycled row does not keep another row's subtitle.
                if (subtitles != null && !TextUtils.isEmpty(subtitles[position])) {
                    holder.subtitleButton.setVisibility(View.VISIBLE);
                    holder.subtitleButton.setOnClickListener(new ActionClickListener(position, this, 0));
                } else {
                    holder.subtitleButton.setVisibility(View.GONE);
                }
            }
            // Both branches set the check explicitly because a recycled row may still carry the
            // previous row's state.
            if(checkedIndex == position) {
                holder.radioBox.setChecked(true);
            } else {
                holder.radioBox.setChecked(false);
            }
            return view;
        }

        @Override
        public final void onClick(View v) {
            // Reports the tapped row's position to the fragment's itemListener, if there is one,
            // then closes the dialog in either case; a tap on a view without a ViewHolder tag does
            // nothing.
            if (itemClickListener == null) {
                return;
            }
            ViewHolder holder = ((ViewHolder) v.getTag());
            if (holder == null) {
                return;
            }

            // itemClickListener is the ClickListener built in onCreateDialog, whose target is the
            // owning fragment.
            AlertDialogFragment dialogFragment = (AlertDialogFragment) ((ClickListener) itemClickListener).target;
            AlertDialogFragment.ItemSelectListener listener = dialogFragment.itemListener;
            if(listener != null) {
                listener.onItemSelected(holder.position);
            }
            dialogFragment.dismiss();
        }

    }

}
