/*
 * Wraps one decoded barcode: the raw text goes through zxing's ResultParser once, in the
 * constructor, and the parsed content is mapped to a valueType. getCopyText and getActionIntent
 * then turn that content into clipboard text or into the intent of the result screen's main
 * button. A result with no code carries an empty value, no content and TYPE_UNKNOWN, so callers
 * can branch on valueType alone.
 */
package model;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.CalendarParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.TelParsedResult;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

import java.util.ArrayList;

/**
 * One decoded code. format is the zxing BarcodeFormat ordinal, or FORMAT_UNKNOWN when nothing
 * could be read; valueType numbers the content kinds as ActivityBarcodeScanResult reads them.
 */
public final class ScanResult {
    /**
     * Marker for "no code found"; it never indexes BarcodeFormat.
     */
    public static final int FORMAT_UNKNOWN = -1;

    /**
     * The numbers valueType holds; every switch over valueType here and in readers of it depends
     * on them.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_CONTACT_INFO = 1;
    public static final int TYPE_EMAIL = 2;
    public static final int TYPE_ISBN = 3;
    public static final int TYPE_PHONE = 4;
    public static final int TYPE_PRODUCT = 5;
    public static final int TYPE_SMS = 6;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;
    public static final int TYPE_WIFI = 9;
    public static final int TYPE_GEO = 10;
    public static final int TYPE_CALENDAR_EVENT = 11;

    public final int format;
    public final int valueType;
    public final String rawValue;
    /** The parsed content (zxing's typed result); null for an unknown format. */
    public final ParsedResult content;

    /**
     * format must be FORMAT_UNKNOWN or a valid BarcodeFormat ordinal; any other number makes
     * values()[format] throw.
     */
    public ScanResult(int format, String rawValue) {
        this.format = format;
        // A null raw value becomes empty, so rawValue is never null.
        this.rawValue = rawValue == null ? "" : rawValue;
        if (format == FORMAT_UNKNOWN) {
            content = null;
            valueType = TYPE_UNKNOWN;
        } else {
            // The Result is rebuilt from text and format only, with no raw bytes or result points;
            // only those two reach the parser.
            content = ResultParser.parseResult(new Result(this.rawValue, null, null, BarcodeFormat.values()[format]));
            valueType = typeOf(content);
        }
    }

    public static ScanResult of(Result result) {
        // Only the text and format of the zxing result are kept; its other metadata is dropped.
        return new ScanResult(result.getBarcodeFormat().ordinal(), result.getText());
    }

    /** A result that marks an image or frame in which no code was found. */
    public static ScanResult unknown() {
        return new ScanResult(FORMAT_UNKNOWN, "");
    }

    /**
     * Maps zxing's result type to the numbers above; any type without a case, such as VIN, gives
     * TYPE_UNKNOWN. content must not be null.
     */
    public static int typeOf(ParsedResult content) {
        switch (content.getType()) {
            case ADDRESSBOOK:
                return TYPE_CONTACT_INFO;
            case EMAIL_ADDRESS:
                return TYPE_EMAIL;
            case ISBN:
                return TYPE_ISBN;
            case TEL:
                return TYPE_PHONE;
            case PRODUCT:
                return TYPE_PRODUCT;
            case SMS:
                return TYPE_SMS;
            case TEXT:
                return TYPE_TEXT;
            case URI:
                return TYPE_URL;
            case WIFI:
                return TYPE_WIFI;
            case GEO:
                return TYPE_GEO;
            case CALENDAR:
                return TYPE_CALENDAR_EVENT;
            default:
                return TYPE_UNKNOWN;
        }
    }

    /** What the copy button puts on the clipboard: the password of a Wi-Fi code, else the value. */
    public String getCopyText() {
        // The cast holds because valueType is TYPE_WIFI only when the parser returned a Wi-Fi
        // result; a code without a password copies an empty string, not the raw text.
        if (valueType == TYPE_WIFI) {
            String password = ((WifiParsedResult) content).getPassword();
            return password == null ? "" : password;
        }
        // Unknown results copy the raw value, which is empty for unknown(); all others copy the
        // parser's display text.
        return content == null ? rawValue : content.getDisplayResult();
    }

    /** The intent of the primary button for this value type; null when the type has none. */
    public Intent getActionIntent() {
        switch (valueType) {
            case TYPE_CONTACT_INFO: {
                AddressBookParsedResult contact = (AddressBookParsedResult) content;
                Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
                intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                // Only the first name, phone, e-mail and address are passed; a null or empty array
                // gives a null extra.
                intent.putExtra(ContactsContract.Intents.Insert.NAME, first(contact.getNames()));
                intent.putExtra(ContactsContract.Intents.Insert.PHONE, first(contact.getPhoneNumbers()));
                intent.putExtra(ContactsContract.Intents.Insert.EMAIL, first(contact.getEmails()));
                intent.putExtra(ContactsContract.Intents.Insert.POSTAL, first(contact.getAddresses()));
                intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrg());
                intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getTitle());
                intent.putExtra(ContactsContract.Intents.Insert.NOTES, contact.getNote());
                return intent;
            }
            case TYPE_EMAIL: {
                EmailAddressParsedResult email = (EmailAddressParsedResult) content;
                // All recipients are joined with commas, so two recipients give
                // mailto:first,second; a null list gives a bare mailto:.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + TextUtils.join(",", email.getTos() == null ? new String[0] : email.getTos())));
                intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
                intent.putExtra(Intent.EXTRA_TEXT, email.getBody());
                return intent;
            }
            case TYPE_ISBN:
            case TYPE_PRODUCT:
            case TYPE_TEXT:
                // These three kinds have no dedicated app here, so their display text is sent to a
                // web search.
                return new Intent(Intent.ACTION_WEB_SEARCH).putExtra(SearchManager.QUERY, content.getDisplayResult());
            case TYPE_PHONE:
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                return new Intent(Intent.ACTION_DIAL, Uri.parse(((TelParsedResult) content).getTelURI()));
            case TYPE_SMS: {
                SMSParsedResult sms = (SMSParsedResult) content;
                // Only the first number is addressed; the message body rides in the sms_body
                // extra.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + first(sms.getNumbers())));
                intent.putExtra("sms_body", sms.getBody());
                return intent;
            }
            case TYPE_URL:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(((URIParsedResult) content).getURI()));
            case TYPE_WIFI: {
                WifiParsedResult wifi = (WifiParsedResult) content;
                // Below Android 11 (R) there is no add-networks screen, so the plain Wi-Fi
                // settings open instead.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    return new Intent(Settings.ACTION_WIFI_SETTINGS);
                }
                WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder().setSsid(wifi.getSsid())
                        .setIsHiddenSsid(wifi.isHidden());
                String password = wifi.getPassword();
                // An open network, with a null or empty password, is suggested without any
                // passphrase.
                if (!TextUtils.isEmpty(password)) {
                    if ("WEP".equalsIgnoreCase(wifi.getNetworkEncryption())) {
                        // WEP networks can't be suggested; the user joins them in the Wi-Fi settings.
                        return new Intent(Settings.ACTION_WIFI_SETTINGS);
                    }
                    // Any encryption other than WEP is handed over as a WPA2 passphrase.
                    builder.setWpa2Passphrase(password);
                }
                ArrayList<WifiNetworkSuggestion> networks = new ArrayList<>();
                networks.add(builder.build());
                // The list holds one suggestion; the system screen asks the user whether to save
                // it.
                return new Intent(Settings.ACTION_WIFI_ADD_NETWORKS)
                        .putParcelableArrayListExtra(Settings.EXTRA_WIFI_NETWORK_LIST, networks);
            }
            case TYPE_GEO:
                return new Intent(Intent.ACTION_VIEW, Uri.parse(((GeoParsedResult) content).getGeoURI()));
            case TYPE_CALENDAR_EVENT: {
                CalendarParsedResult event = (CalendarParsedResult) content;
                Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
                intent.putExtra(CalendarContract.Events.TITLE, event.getSummary());
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, event.getLocation());
                intent.putExtra(CalendarContract.Events.DESCRIPTION, event.getDescription());
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, event.getStartTimestamp());
                // The end time is only sent when positive; otherwise the intent carries no end
                // extra.
                if (event.getEndTimestamp() > 0) {
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, event.getEndTimestamp());
                }
                // Whether the event is all-day follows only the start's all-day flag.
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, event.isStartAllDay());
                return intent;
            }
            default:
                // TYPE_UNKNOWN has no action, so callers must handle null.
                return null;
        }
    }

    /**
     * Returns null rather than throwing for a null or empty array.
     */
    public static String first(String[] values) {
        return values == null || values.length == 0 ? null : values[0];
    }
}
