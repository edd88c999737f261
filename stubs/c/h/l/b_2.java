// Stand-in for the support library's ParcelableCompat creator (shrunk name c.h.l.b_2): a Parcelable.ClassLoaderCreator over c_2 callbacks.
package c.h.l;

import android.os.Parcel;
import android.os.Parcelable;

public class b_2<T> implements Parcelable.ClassLoaderCreator<T> {
    private final c_2<T> callbacks;

    public b_2(c_2<T> callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public T createFromParcel(Parcel in) {
        return callbacks.createFromParcel(in, null);
    }

    @Override
    public T createFromParcel(Parcel in, ClassLoader loader) {
        return callbacks.createFromParcel(in, loader);
    }

    @Override
    public T[] newArray(int size) {
        return callbacks.newArray(size);
    }
}
