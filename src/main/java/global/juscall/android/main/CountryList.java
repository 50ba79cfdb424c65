package global.juscall.android.main;

import com.zenrimex.cyvabex.ui.out.OutCountry;

/**
 * The country list of the dial pad's country picker.
 */
public class CountryList {

    /**
     * Posted on the EventBus when a country row is tapped.
     */
    public static class SelectEvent {
        private final OutCountry country;

        public SelectEvent(OutCountry country) {
            this.country = country;
        }

        public OutCountry getCountry() {
            return country;
        }
    }
}
