// Stand-in for an internal type of the Google Mobile Ads SDK (play-services-ads is not served
// by any registry here) that ads.client names: a parcelled value, kept as its raw bytes.
package ads.client;

import android.os.Parcel;
import android.os.Parcelable;

public final class AdRequestParcel implements Parcelable {
    public final byte[] data;

    public AdRequestParcel(byte[] data) {
        this.data = data;
    }

    public static final Parcelable.Creator<AdRequestParcel> CREATOR = new Parcelable.Creator<AdRequestParcel>() {
        @Override
        public AdRequestParcel createFromParcel(Parcel in) {
            return new AdRequestParcel(in.createByteArray());
        }

        @Override
        public AdRequestParcel[] newArray(int size) {
            return new AdRequestParcel[size];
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
