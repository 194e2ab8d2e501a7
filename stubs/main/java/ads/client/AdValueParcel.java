// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here) that ads.client names: a parcelled value, kept as its raw bytes.
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdValueParcel implements Parcelable {
    public final byte[] data;

    public AdValueParcel(byte[] data) {
        this.data = data;
    }

    public static final Parcelable.Creator<AdValueParcel> CREATOR = new Parcelable.Creator<AdValueParcel>() {
        @Override
        public AdValueParcel createFromParcel(Parcel in) {
            return new AdValueParcel(in.createByteArray());
        }

        @Override
        public AdValueParcel[] newArray(int size) {
            return new AdValueParcel[size];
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
