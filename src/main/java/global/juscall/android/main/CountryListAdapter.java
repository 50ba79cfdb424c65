/*
 * Backs the country picker's list, showing every country from OutCountryManager, or only those
 * matching a search key, as rows with name, dial code and flag. Tapping a row posts a selection
 * event over EventBus. Section data comes from CountryManager's initial letters and their start
 * positions. getSectionForPosition and getPositionForSection convert between the two, and the row
 * headers and the pinned header are built on them. The isSearching flag, set by filter, decides
 * which list feeds getCount and getView, and it turns section headers off.
 */
package global.juscall.android.main;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.zenrimex.cyvabex.model.CountryManager;
import com.zenrimex.cyvabex.ui.out.OutCountry;
import com.zenrimex.cyvabex.ui.out.OutCountryManager;
import com.zenrimex.cyvabex.view.PinnedHeaderListView;
import com.cyvabex.R;
import com.cyvabex.ui.ThemeDrawables;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class CountryListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
        SectionIndexer, PinnedHeaderListView.PinnedHeaderAdapter {

    private int sectionBackgroundColor;
    private int sectionTextColor;
    private ArrayList<OutCountry> allCountries;
    /**
     * Reused for each search: filter clears and refills it. Once the key is empty it keeps its old
     * contents, but isSearching keeps it out of use.
     */
    private ArrayList<OutCountry> filteredCountries;
    private boolean isSearching;
    private LayoutInflater inflater;
    private Context context;

    /**
     * Holds a row's subviews, found once when the row is inflated and kept in the row's tag for
     * reuse.
     */
    public static class ViewHolder {
        View countryLayout;
        View headerView;
        TextView nameText;
        TextView codeText;
        ImageView flagImage;
        int position;
    }

    public CountryListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        filteredCountries = new ArrayList<>();
        // The list is held as returned by the OutCountryManager singleton; filter reads it and
        // never changes it.
        allCountries = OutCountryManager.getInstance().getCountries(context);
        this.context = context;

        // Read once here; configurePinnedHeader reapplies these colours with a changing alpha.
        sectionBackgroundColor = ContextCompat.getColor(this.context, R.color.background);
        sectionTextColor = ContextCompat.getColor(this.context, R.color.base);
    }

    /**
     * The key must be non-null, since isEmpty is called on it. A name matches case-insensitively
     * in the default locale, and a dial code matches by plain substring. For example, "91" matches
     * every dial code containing those digits.
     */
    public void filter(String key) {
        // Setup our new items
        isSearching = !key.isEmpty();
        if (isSearching) {
            Locale locale = Locale.getDefault();
            key = key.toLowerCase(locale);
            filteredCountries.clear();

            for (OutCountry country : allCountries) {
                if (country.name.toLowerCase(locale).contains(key) || country.dialCode.contains(key)) {
                    filteredCountries.add(country);
                }
            }
        }
        // Runs in both branches, so an emptied key also redraws the full list.
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int i) {
        // Positions below the full list's size are type 0 and the rest type 1; getView gives type
        // 1 rows a letter header at the offset past the full list.
        if (i <= allCountries.size() - 1) {
            return 0;
        }
        else {
            return 1;
        }
    }

    @Override
    public int getCount() {
        return isSearching ? filteredCountries.size() : allCountries.size();
    }

    /**
     * Returns the position itself, not the country; the country is reached through the row
     * layout's tag.
     */
    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Shows a letter only on a section's first row: the row's section is looked up, and the header
     * stays visible only if that section starts exactly here.
     */
    private void bindSectionHeader(ViewHolder holder, int sectionPosition) {
        if (isSearching)
        {
            holder.headerView.setVisibility(View.GONE);
        }
        else
        {
            int sectionIndex = getSectionForPosition(sectionPosition);
            TextView titleTV = holder.headerView.findViewById(R.id.header_text);
            if (getPositionForSection(sectionIndex) == sectionPosition) {
                titleTV.setText((String) getSections()[sectionIndex]);
                holder.headerView.setVisibility(View.VISIBLE);
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the layout root's own layout parameters are not applied
            // by the ListView.
            convertView = inflater.inflate(R.layout.countrycode_item_juscall, null);

            holder.headerView = convertView.findViewById(R.id.header);
            TextView titleTV = holder.headerView.findViewById(R.id.header_text);
            int listSectionColor = ThemeDrawables.getThemeListSectionColor(context);
            titleTV.setTextColor(listSectionColor);

            holder.countryLayout = convertView.findViewById(R.id.ll_country);
            holder.nameText = convertView.findViewById(R.id.tv_country_name);
            holder.codeText = convertView.findViewById(R.id.tv_country_code);
            holder.flagImage = convertView.findViewById(R.id.iv_flag);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reads from the same list getCount reports, so the position stays in bounds.
        OutCountry country = isSearching ? filteredCountries.get(position) : allCountries.get(position);

        holder.countryLayout.setTag(country);
        // Set on every bind so a recycled row posts the country it now shows.
        holder.countryLayout.setOnClickListener((v) -> onCountryClick(country, v));
        holder.nameText.setText(country.name);
        holder.codeText.setText(country.dialCode);
        holder.flagImage.setVisibility(View.VISIBLE);
        holder.flagImage.setImageResource(CountryManager.getFlagResId(parent.getContext(), country.countryCode));
        holder.position = position;

        // Recycled rows may still show a header, so every branch sets its visibility explicitly.
        // The first row of the unfiltered list gets the Available_countries title.
        if (viewType == 1) {
            bindSectionHeader(holder, position - allCountries.size());
        } else if (position == 0 && !isSearching) {
            TextView titleText = holder.headerView.findViewById(R.id.header_text);
            titleText.setText(context.getString(R.string.Available_countries));
            holder.headerView.setVisibility(View.VISIBLE);
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
        return convertView;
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
    public int getPositionForSection(int sectionIndex) {
        int[] indexes = CountryManager.getLetterIndexes();
        if (sectionIndex >= 0 && sectionIndex < indexes.length) {
            return indexes[sectionIndex];
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {

        int [] sections = CountryManager.getLetterIndexes();

        if (position < 0 || position >= (isSearching ? filteredCountries : allCountries).size()) {
            return -1;
        }

        // Requires ascending section starts. An exact hit is that section. A miss returns
        // -(insertion point)-1, and -index-2 turns it into the last section starting before
        // position. With starts {0, 5, 12} and position 7, the search gives -3 and the result is
        // 1. Positions outside the current list give -1.
        int index = Arrays.binarySearch(sections, position);

        return index < 0 ? -index -2 : index;

    }

    private static void onCountryClick(OutCountry country, View view) {
        EventBus.getDefault().post(new CountryList.SelectEvent(country));
    }

    /**
     * Returns 0 when the list is empty or filtered, 2 on the last row before the next section
     * starts, and 1 otherwise. With starts {0, 5, 12}, position 4 lies in section 0 and the next
     * start is 5, so it gives 2. Rows of the last section give 1 because no next section exists.
     */
    @Override
    public int getPinnedHeaderState(int position) {
        if (getCount() > 0 && !isSearching) {
            int realPosition = position;
            int section = getSectionForPosition(realPosition);
            int nextSectionPosition = getPositionForSection(section + 1);
            if (nextSectionPosition != -1
                    && realPosition == nextSectionPosition - 1) {
                return 2;
            }
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        TextView headerText = header.findViewById(R.id.header_text);
        int section = getSectionForPosition(position);
        headerText.setText((String) getSections()[section]);
        // At full opacity the stored colours are used as they are. Otherwise each colour is
        // rebuilt from its red, green and blue with the given alpha, which replaces its own alpha.
        if (alpha == 0xFF) {
            headerText.setBackgroundColor(sectionBackgroundColor);
            headerText.setTextColor(sectionTextColor);
        } else {
            headerText.setBackgroundColor(Color.argb(alpha,
                    Color.red(sectionBackgroundColor), Color.green(sectionBackgroundColor), Color.blue(sectionBackgroundColor)));
            headerText.setTextColor(Color.argb(alpha,
                    Color.red(sectionTextColor), Color.green(sectionTextColor), Color.blue(sectionTextColor)));
        }
    }
}
