/*
 * An immutable copy of android.app.Person fields, filled from a mutable Builder. The helper
 * converts both ways. toPerson copies each field and converts the icon through IconCompat, passing
 * null when there is none. fromPerson copies each field back and rebuilds the icon by one of four
 * paths, chosen by an int code read from the platform Icon.
 */
package compat;

import android.app.Person;
import android.graphics.drawable.Icon;
import android.net.Uri;

import androidx.core.graphics.drawable.IconCompat;

public final class PersonCompat {
    public final boolean isBot;
    public final boolean isImportant;
    public final CharSequence name;
    public final String key;
    public final String uri;
    public final IconCompat icon;


    /**
     * Public fields with no validation; anything unset stays null or false in the built
     * PersonCompat.
     */
    public static final class Builder {
        public IconCompat icon;
        public boolean isBot;
        public boolean isImportant;
        public CharSequence name;
        public String key;
        public String uri;
    }

    /**
     * Fields are copied once, so later changes to the Builder do not reach this instance.
     */
    public PersonCompat(Builder builder) {
        name = builder.name;
        icon = builder.icon;
        uri = builder.uri;
        key = builder.key;
        isBot = builder.isBot;
        isImportant = builder.isImportant;
    }

    public static final class PersonCompatHelper {

        public static Person toPerson(PersonCompat person) {
            IconCompat icon = person.icon;
            return new Person.Builder()
                    .setName(person.name)
                    .setIcon(icon != null ? icon.h(null) : null)
                    .setUri(person.uri)
                    .setKey(person.key)
                    .setBot(person.isBot)
                    .setImportant(person.isImportant)
                    .build();
        }

        public static PersonCompat fromPerson(Person person) {
            Builder builder = new Builder();
            builder.name = person.getName();
            Icon icon = person.getIcon();
            IconCompat iconCompat = null;
            // A Person without an icon leaves builder.icon null.
            if (icon != null) {
                Icon icon1 = person.getIcon();
                int type = IconCompat.a_2.c(icon1);
                // Codes 4 and 6 are rebuilt from the icon's Uri as a string, and code 2 through
                // IconCompat.b. Any other code wraps the platform Icon itself under type -1.
                if (type != 2) {
                    if (type != 4) {
                        if (type != 6) {
                            iconCompat = new IconCompat(-1);
                            iconCompat.b = icon1;
                        } else {
                            Uri uri = IconCompat.a_2.d(icon1);
                            iconCompat = new IconCompat(6);
                            iconCompat.b = uri.toString();
                        }
                    } else {
                        Uri uri = IconCompat.a_2.d(icon1);
                        iconCompat = new IconCompat(4);
                        iconCompat.b = uri.toString();
                    }
                } else {
                    iconCompat = IconCompat.b(null, IconCompat.a_2.b(icon1), IconCompat.a_2.a(icon1));
                }
            }
            builder.icon = iconCompat;
            builder.uri = person.getUri();
            builder.key = person.getKey();
            builder.isBot = person.isBot();
            builder.isImportant = person.isImportant();
            return new PersonCompat(builder);
        }

    }
}
