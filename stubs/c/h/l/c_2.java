// Stand-in for the support library's ParcelableCompatCreatorCallbacks (shrunk name c.h.l.c_2): creates a Parcelable from a parcel with a class loader.
package c.h.l;

import android.os.Parcel;

public interface c_2<T> {
    T createFromParcel(Parcel in, ClassLoader loader);

    T[] newArray(int size);
}
