/*
 * Rebuilds one of two parcelable types, chosen by kind. Kind 7 gives an ActivityResult. Any other
 * kind gives a SenderRequest, read as an IntentSender, an Intent and two ints, in that order.
 * newArray picks the array type the same way.
 */
package parcels;

import android.content.Intent;
import android.content.IntentSender;
import android.os.Parcel;
import android.os.Parcelable;

import launcher.ActivityResult;
import launcher.SenderRequest;

public final class IndexedCreator implements Parcelable.Creator {
    public final int kind;

    public IndexedCreator(int kind) {
        this.kind = kind;
    }

    @Override
    public Object createFromParcel(Parcel parcel) {
        if (kind == 7) {
            return new ActivityResult(parcel);
        }
        return new SenderRequest(parcel.readParcelable(IntentSender.class.getClassLoader()), parcel.readParcelable(Intent.class.getClassLoader()), parcel.readInt(), parcel.readInt());
    }

    @Override
    public Object[] newArray(int size) {
        return kind == 7 ? new ActivityResult[size] : new SenderRequest[size];
    }
}
