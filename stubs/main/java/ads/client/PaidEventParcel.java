// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here) that ads.client names: a parcelled value, kept as its raw bytes.
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class PaidEventParcel implements Parcelable {
    public final byte[] data;

    public PaidEventParcel(byte[] data) {
        this.data = data;
    }

    public static final Parcelable.Creator<PaidEventParcel> CREATOR = new Parcelable.Creator<PaidEventParcel>() {
        @Override
        public PaidEventParcel createFromParcel(Parcel in) {
            return new PaidEventParcel(in.createByteArray());
        }

        @Override
        public PaidEventParcel[] newArray(int size) {
            return new PaidEventParcel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(data);
    }
}
