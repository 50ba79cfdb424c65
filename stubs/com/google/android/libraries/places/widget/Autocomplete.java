// Stand-in for the Places SDK (com.google.android.libraries.places:places; the served 6.x needs Compose and
// newer AndroidX than old aapt links): com.google.android.libraries.places.widget.Autocomplete, as the app calls it. The intent names the
// SDK's search screen (not present here) and carries the requested mode and fields; the result intent
// carries the chosen Place.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.ArrayList;
import java.util.List;

public final class Autocomplete {

    static final String ACTIVITY_CLASS = "com.google.android.libraries.places.widget.AutocompleteActivity";
    static final String EXTRA_MODE = "places/AutocompleteOptions/mode";
    static final String EXTRA_FIELDS = "places/AutocompleteOptions/fields";
    static final String EXTRA_SELECTED_PLACE = "places/selected_place";

    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(@NonNull Intent intent) {
        return intent.getParcelableExtra(EXTRA_SELECTED_PLACE);
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(@NonNull AutocompleteActivityMode mode, @NonNull List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public Intent build(@NonNull Context context) {
            if (!Places.isInitialized()) {
                throw new IllegalStateException("Places must be initialized first.");
            }
            ArrayList<String> names = new ArrayList<>();
            for (Place.Field field : fields) {
                names.add(field.name());
            }
            return new Intent()
                    .setClassName(context, ACTIVITY_CLASS)
                    .putExtra(EXTRA_MODE, mode.name())
                    .putStringArrayListExtra(EXTRA_FIELDS, names);
        }
    }
}
