/*
 * Holds three untyped slots plus a `kind` tag, and the tag decides how `toString` and `getRoot`
 * read those slots. `bind` and `inflate` fill the slots with a `RelativeLayout` root and two
 * required child views. `getFieldValue` and `setFieldValue` expect `owner`, a `Field` and a
 * `Class` instead. The `Intent` constructor stores the data URI, action and MIME type with kind 0,
 * and `toString` prints these as a request description.
 */
package app.navigation;


import com.obvania.buttonmaster.R;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import app.logging.ViewUtils;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Field;

public class DeepLinkBinding {
    public int kind;
    public final Object owner;
    public final Object field;
    public final Object fieldType;

    public DeepLinkBinding(Object owner, Object field, Object fieldType, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.field = field;
        this.fieldType = fieldType;
    }

    public DeepLinkBinding(Intent intent) {
        this(intent.getData(), intent.getAction(), intent.getType(), 0);
    }

    public static DeepLinkBinding bind(View view) {

        // `resourceID` always holds the ID being looked up, so the exception below can name the
        // view that was not found.
        int resourceID = R.id.input_field_layout | 0x0;
        TextInputLayout inputLayoutVerifyNumber = (TextInputLayout) ViewUtils.findChildViewById(view, R.id.input_field_layout);

        if (inputLayoutVerifyNumber != null){
            TextInputEditText editTextVerifyNumber = (TextInputEditText) ViewUtils.findChildViewById(view , resourceID = R.id.input_field_edit | 0x0);
            if (editTextVerifyNumber != null){
                return new DeepLinkBinding((RelativeLayout)view , (Object) inputLayoutVerifyNumber, (Object)editTextVerifyNumber, 4);


            }
        }
        // Reached when either lookup returns null. `resourceID` only changes once the layout is
        // found, so a missing layout reports `input_field_layout` and a missing edit view reports
        // `input_field_edit`.
        throw new NullPointerException(("Missing required view with ID: ").concat(view.getResources().getResourceName(resourceID)));
    }

    public static DeepLinkBinding inflate(LayoutInflater inflater) {

        // Inflated with no parent and `attachToRoot` false, so the caller must add the root to a
        // container itself.
        final View relativeLayoutReferral = inflater.inflate(R.layout.countdown_overlay, (ViewGroup)null, false);

        ImageView imageViewReferralCopy = ((Class<ImageView>)ImageView.class).cast(ViewUtils.findChildViewById(relativeLayoutReferral, R.id.countdown_icon));
        // This is set before the null check, so a missing icon still reports `countdown_icon`.
        int resourceID = R.id.countdown_icon | 0x0;
        if (imageViewReferralCopy != null){
            TextView textViewReferralNumber = (TextView) ViewUtils.findChildViewById(relativeLayoutReferral, resourceID = R.id.countdown_text | 0x0);
            if (textViewReferralNumber != null){
                return new DeepLinkBinding((RelativeLayout)relativeLayoutReferral , (Object)imageViewReferralCopy, (Object)textViewReferralNumber, 5);
            }
        }
        throw new NullPointerException(("Missing required view with ID: ").concat(relativeLayoutReferral.getResources().getResourceName(resourceID)));

    }

    /**
     * Every kind, including 3, 4 and any other value, takes the same branch and casts `owner` to
     * `RelativeLayout`.
     */
    public final RelativeLayout getRoot() {

        int kind = this.kind;
        RelativeLayout relativeLayout = null;
        switch (kind) {
            case 4:
            case 3:
            default:
                relativeLayout = ((RelativeLayout)owner);
                break;
        }
        return relativeLayout;
    }

    public final Object getFieldValue() {


        try {
            // Reads the reflected field from `owner` and casts the result to `fieldType`. An
            // access failure or a failed cast is wrapped, with its cause, in an
            // `IllegalStateException`.
            return ((Class)fieldType).cast(((Field)field).get(owner));

        }
        catch(Exception e) {
            throw new IllegalStateException(String.format("Failed to get value of field %s of type %s on object of type %s", ((Field)field).getName(), owner.getClass().getName(), ((Class)fieldType).getName()), e);
        }

    }

    /**
     * The value is not checked against `fieldType` here; `Field.set` throws if the value is
     * incompatible, and that exception is wrapped below.
     */
    public final void setFieldValue(Object object) {

        try {
            ((Field)field).set(owner,object);

        }
        catch(Exception e) {
            throw new IllegalStateException(String.format("Failed to set value of field %s of type %s on object of type %s", ((Field)field).getName(), owner.getClass().getName(), ((Class)fieldType).getName()), e);
        }
    }

    @Override
    public final String toString(){

        // Only kind 0 builds a request description; every other kind falls back to
        // `Object.toString`.
        int kind = this.kind;
        String toString = "";
        switch (kind) {

            default:
                toString = super.toString();
                break;
            case 0:
                StringBuilder sb = new StringBuilder("NavDeepLinkRequest{");
                // Each part is appended only when it is non-null. For example, a URI with no
                // action and no MIME type gives "NavDeepLinkRequest{ uri=<uri> }".
                if (this.owner != null) {
                    sb.append(" uri=");
                    sb.append(String.valueOf(owner));
                }
                if (field != null) {
                    sb.append(" action=");
                    sb.append((String)field);
                }
                if (fieldType != null) {
                    sb.append(" mimetype=");
                    sb.append((String) fieldType);
                }
                sb.append(" }");
                toString = sb.toString();
                Intrinsics.checkNotNullExpressionValue(toString, "sb.toString()");
                return toString;
        }

        return toString;
    }



}
