/*
 * Carries item lists, labels, records, a version number, a title, names, bundles and extras
 * through an Android Parcel. writeToParcel and the parcel constructor walk the fields in the same
 * order, one for one, so a change to either side must be made to both. If they differ, every later
 * field is read from the wrong bytes.
 */
package unnamed;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public final class ItemListParcel implements Parcelable {
    public static final Parcelable.Creator<ItemListParcel> CREATOR = new Parcelable.Creator<ItemListParcel>() {
        @Override // android.os.Parcelable.Creator
        public ItemListParcel[] newArray(int size) {
            return new ItemListParcel[size];
        }

        @Override // android.os.Parcelable.Creator
        public ItemListParcel createFromParcel(Parcel parcel) {
            return new ItemListParcel(parcel);
        }
    };
    /**
     * title, names and bundles start with defaults for the no-argument constructor, while items,
     * labels, records and extras stay null until set.
     */
    public String title = null;
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<Bundle> bundles = new ArrayList<>();
    public ArrayList<Item> items;
    public ArrayList<String> labels;
    public Record[] records;
    public int version;
    public ArrayList<ExtraHolder.ExtraType> extras;

    public ItemListParcel() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and replaces the default
     * values, so a list written as null comes back as null.
     */
    public ItemListParcel(Parcel parcel) {
        this.items = parcel.createTypedArrayList(Item.CREATOR);
        this.labels = parcel.createStringArrayList();
        this.records = (Record[]) parcel.createTypedArray(Record.CREATOR);
        this.version = parcel.readInt();
        this.title = parcel.readString();
        this.names = parcel.createStringArrayList();
        this.bundles = parcel.createTypedArrayList(Bundle.CREATOR);
        this.extras = parcel.createTypedArrayList(ExtraHolder.ExtraType.CREATOR);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeTypedList(this.items);
        parcel.writeStringList(this.labels);
        // The flags passed to writeToParcel go on to each Record when it writes itself.
        parcel.writeTypedArray(this.records, flags);
        parcel.writeInt(this.version);
        parcel.writeString(this.title);
        parcel.writeStringList(this.names);
        parcel.writeTypedList(this.bundles);
        parcel.writeTypedList(this.extras);
    }
}
