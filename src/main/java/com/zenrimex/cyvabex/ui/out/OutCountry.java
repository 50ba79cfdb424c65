/*
 * Country record with its calling carriers and their per-minute prices, made Parcelable so it can
 * travel in an Intent extra, as CountryPriceActivity.start does. writeToParcel and the Parcel
 * constructor must handle the fields in exactly the same order and with the same types, and the
 * nested Carrier follows the same rule for its own fields.
 */
package com.zenrimex.cyvabex.ui.out;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class OutCountry implements Parcelable {
    public String name;
    public String countryCode;
    public String dialCode;
    public String info;
    public int type;
    public ArrayList<Carrier> carriers;

    public OutCountry() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.countryCode);
        dest.writeString(this.dialCode);
        dest.writeString(this.info);
        dest.writeInt(this.type);
        // Carriers are written as a typed list and read back with Carrier.CREATOR; a null list
        // comes back as null, which CountryPriceActivity handles.
        dest.writeTypedList(this.carriers);
    }

    protected OutCountry(Parcel in) {
        this.name = in.readString();
        this.countryCode = in.readString();
        this.dialCode = in.readString();
        this.info = in.readString();
        this.type = in.readInt();
        this.carriers = in.createTypedArrayList(Carrier.CREATOR);
    }

    public static final Parcelable.Creator<OutCountry> CREATOR = new Parcelable.Creator<OutCountry>() {
        @Override
        public OutCountry createFromParcel(Parcel source) {
            return new OutCountry(source);
        }

        @Override
        public OutCountry[] newArray(int size) {
            return new OutCountry[size];
        }
    };

    public static class Carrier implements Parcelable {
        public String name;
        /**
         * Prices are kept as strings here; CreditManager.formatCredit formats them for display.
         */
        public String normalPrice;
        public String premiumPrice;
        public List<String> phoneNumbers;

        public Carrier() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeString(this.normalPrice);
            dest.writeString(this.premiumPrice);
            // Read back as an ArrayList by createStringArrayList, whatever List type was written.
            dest.writeStringList(this.phoneNumbers);
        }

        protected Carrier(Parcel in) {
            this.name = in.readString();
            this.normalPrice = in.readString();
            this.premiumPrice = in.readString();
            this.phoneNumbers = in.createStringArrayList();
        }

        public static final Parcelable.Creator<Carrier> CREATOR = new Parcelable.Creator<Carrier>() {
            @Override
            public Carrier createFromParcel(Parcel source) {
                return new Carrier(source);
            }

            @Override
            public Carrier[] newArray(int size) {
                return new Carrier[size];
            }
        };
    }
}
