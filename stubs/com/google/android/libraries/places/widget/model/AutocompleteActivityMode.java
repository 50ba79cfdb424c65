// Stand-in for the Places SDK (com.google.android.libraries.places:places; the served 6.x needs Compose and
// newer AndroidX than old aapt links): com.google.android.libraries.places.widget.model.AutocompleteActivityMode.
package com.google.android.libraries.places.widget.model;

public enum AutocompleteActivityMode {
    FULLSCREEN,
    OVERLAY
}
