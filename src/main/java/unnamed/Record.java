package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One saved record of an ItemListParcel (its records array). It carries no fields and writes nothing to the
 * parcel.
 */
public final class Record implements Parcelable {
    public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        @Override // android.os.Parcelable.Creator
        public Record createFromParcel(Parcel parcel) {
            return new Record();
        }

        @Override // android.os.Parcelable.Creator
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
    }
}
