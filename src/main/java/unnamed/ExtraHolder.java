package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds the extra entry type of an ItemListParcel.
 */
public final class ExtraHolder {

    /**
     * One extra entry of an ItemListParcel. It carries no fields and writes nothing to the parcel.
     */
    public static final class ExtraType implements Parcelable {
        public static final Parcelable.Creator<ExtraType> CREATOR = new Parcelable.Creator<ExtraType>() {
            @Override // android.os.Parcelable.Creator
            public ExtraType createFromParcel(Parcel parcel) {
                return new ExtraType();
            }

            @Override // android.os.Parcelable.Creator
            public ExtraType[] newArray(int size) {
                return new ExtraType[size];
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
}
