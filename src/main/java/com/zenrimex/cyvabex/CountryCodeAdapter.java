/*
 * Backs a pinned-header list of countries where each row shows a display name and dial code, and
 * the first row of each initial-letter section also shows that letter. filter switches getCount
 * and getView between the full list from CountryManager and a filtered copy; while filtering, all
 * headers are hidden and the pinned header is off. Section lookups use CountryManager's letter
 * indexes, which are start positions in the full list, so they only line up with rows when no
 * filter is active. getPinnedHeaderState and configurePinnedHeader supply the state and look of
 * the floating header.
 */
package com.zenrimex.cyvabex;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * Adapter class for the country code list.
 */
public class CountryCodeAdapter extends BaseAdapter implements AbsListView.OnScrollListener, SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    /**
     * Opaque colours for the pinned header at full alpha; configurePinnedHeader rebuilds them with
     * a lower alpha while the header fades.
     */
    private int textColor;
    private int backgroundColor;
    private LayoutInflater inflater;

    private ArrayList<CountryManager.Country> countries;
    private ArrayList<CountryManager.Country> filteredCountries;
    private boolean filtering;

    public CountryCodeAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        countries = CountryManager.getCountries(context);
        filteredCountries = new ArrayList<CountryManager.Country>();

        backgroundColor = ContextCompat.getColor(context, R.color.background);
        textColor = ContextCompat.getColor(context, R.color.base);
    }

    /**
     * key must be non-null, and an empty key ends filtering and shows the full list again.
     * Matching is a substring test on the display name, with both sides lowercased in the default
     * locale, or on the dial code as stored. So "AN" matches a name such as "Japan".
     */
    public void filter(String key) {
        filtering = !key.isEmpty();
        if (filtering) {
            Locale locale = Locale.getDefault();
            String lowerKey = key.toLowerCase(locale);
            filteredCountries.clear();
            for (CountryManager.Country country : countries) {
                boolean contained = country.displayName.toLowerCase(locale).contains(lowerKey) ||
                        country.dialCode.contains(lowerKey);
                if (contained) {
                    filteredCountries.add(country);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (filtering ? filteredCountries : countries).size();
    }

    /**
     * Returns the position, not a country; the row's country is kept as the content view's tag in
     * getView.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Per-row cache of child views, stored as the row's tag so a recycled convertView skips the
     * findViewById lookups.
     */
    public static class ViewHolder {
        /**
         * Header view.
         */
        View headerView;

        /**
         * Divider view.
         */
        View dividerView;

        View contentView;

        TextView nameText;

        TextView codeText;

        /**
         * Position of this view in the list
         */
        int position;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Only freshly inflated rows set the theme's section colour on the header text;
            // recycled rows keep it from their first inflation.
            convertView = inflater.inflate(R.layout.countrycode_item, null);

            holder = new ViewHolder();
            holder.headerView = convertView.findViewById(R.id.header);
            final TextView headerText = holder.headerView.findViewById(R.id.header_text);
            headerText.setTextColor(ThemeDrawables.getThemeListSectionColor(parent.getContext()));
            holder.dividerView = convertView.findViewById(R.id.list_item_divider);
            holder.contentView = convertView.findViewById(R.id.ll_country);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_country_name);
            holder.codeText = (TextView) convertView.findViewById(R.id.tv_country_code);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CountryManager.Country country = (filtering ? filteredCountries : countries).get(position);
        holder.contentView.setTag(country);
        holder.nameText.setText(country.displayName);
        holder.codeText.setText(country.dialCode);
        holder.position = position;

        // Data is ready, set the header's title and visibility
        updateHeader(holder, position);

        return convertView;
    }

    /**
     * A header shows only on the first row of its section, where getPositionForSection of the
     * row's section equals the row. Example: with sections starting at 0, 5 and 12, row 5 shows a
     * header and row 7 a divider.
     */
    private void updateHeader(ViewHolder holder, int position) {
        if (filtering) {
            holder.headerView.setVisibility(View.GONE);
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            int section = getSectionForPosition(position);
            int nextSectionPosition = getPositionForSection(section);
            if (nextSectionPosition == position) {
                final TextView headerText = holder.headerView.findViewById(R.id.header_text);
                headerText.setText((String) getSections()[section]);

                holder.headerView.setVisibility(View.VISIBLE);
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
                holder.headerView.setVisibility(View.GONE);
            }
        }
    }

    //
    // Sections based on the initial letters
    //

    @Override
    public int getViewTypeCount() {
        // A single row layout serves every row, with the header and divider toggled by visibility
        // instead of separate view types.
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).updatePinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public Object[] getSections() {
        return CountryManager.getInitialLetters();
    }

    @Override
    public int getPositionForSection(int section) {

        // Start positions of the sections
        int[] letterIndexes = CountryManager.getLetterIndexes();

        // Out-of-range sections give -1, which getPinnedHeaderState reads as "no next section" for
        // the last section.
        if (section < 0 || section >= letterIndexes.length) {
            return -1;
        }

        return letterIndexes[section];
    }

    @Override
    public int getSectionForPosition(int position) {

        // Start positions of the sections
        int[] letterIndexes = CountryManager.getLetterIndexes();

        if (position < 0 || position >= (filtering ? filteredCountries : countries).size()) {
            return -1;
        }

        // The start positions are sorted, so a binary search can be used
        int index = Arrays.binarySearch(letterIndexes, position);

        // A negative result means the position lies inside a section:
        // [-index - 1] is the next section, so the current one is [-index - 2]
        if (index < 0) {
            // Example: letter indexes {0, 5, 12} and position 7 make binarySearch return -3
            // (insertion point 2), giving section 1. Position 5 is found directly at index 1.
            return -index - 2;
        }

        return index;
    }

    //
    // Pinned header implementation
    //

    @Override
    public int getPinnedHeaderState(int position) {

        // An empty list or an active filter returns state 0, so no pinned header is used then.
        if (getCount() <= 0 || filtering) {
            return 0;
        }

        // Get the section of the first visible item
        int section = getSectionForPosition(position);

        // Given the section, get the section of the next section, then its position
        int nextSectionPosition = getPositionForSection(section + 1);

        // Example: with the next section starting at 12, position 11 returns 2 and positions 5 to
        // 10 return 1.
        if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
            // The current item is the last item of the section!
            return 2;
        }

        // The current pinned header is safe and visible
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {

        final TextView headerText = header.findViewById(R.id.header_text);

        // Set the text of the header
        int section = getSectionForPosition(position);
        headerText.setText((String) getSections()[section]);

        // At alpha 255 the stored colours are used as they are; otherwise only their alpha is
        // replaced, so alpha 128 keeps each colour's red, green and blue at half opacity.
        if (alpha == 255) {
            headerText.setBackgroundColor(backgroundColor);
            headerText.setTextColor(textColor);
        } else {
            final int bkg = Color.argb(
                    alpha,
                    Color.red(backgroundColor),
                    Color.green(backgroundColor),
                    Color.blue(backgroundColor)
            );
            headerText.setBackgroundColor(bkg);
            final int tc = Color.argb(
                    alpha,
                    Color.red(textColor),
                    Color.green(textColor),
                    Color.blue(textColor)
            );
            headerText.setTextColor(tc);
        }
    }
}
