/*
 * Parcelable request to launch an IntentSender with an optional fill-in Intent plus a flag mask
 * and flag values, written to a Parcel in field order.
 */
package launcher;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import lambdas.Checks;

import parcels.IndexedCreator;

public final class SenderRequest implements Parcelable {
    public static final Parcelable.Creator<SenderRequest> CREATOR = new IndexedCreator(8);

    public final IntentSender sender;
    public final Intent fillInIntent;
    public final int flagMask;
    public final int flagValues;

    public SenderRequest(IntentSender intentSender, Intent intent, int i, int i2) {
        this.sender = intentSender;
        this.fillInIntent = intent;
        this.flagMask = i;
        this.flagValues = i2;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    /**
     * A reader must take sender, fill-in Intent, mask and values in this same order; dest is
     * null-checked first.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        Checks.checkParam("dest", parcel);
        parcel.writeParcelable(this.sender, i);
        parcel.writeParcelable(this.fillInIntent, i);
        parcel.writeInt(this.flagMask);
        parcel.writeInt(this.flagValues);
    }
}
