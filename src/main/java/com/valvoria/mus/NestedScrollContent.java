/*
 * Saves and restores a CoordinatorLayout's instance state through its own SavedState wrapper.
 * onSaveInstanceState wraps the parent's state, and onRestoreInstanceState unwraps it before
 * handing it back, while parcelables of other types pass through unchanged. The wrapper parcels
 * nothing but the parent's state. Its CREATOR is built once in a static block and reads that state
 * back with a class loader that falls back to CoordinatorLayout's when none is given.
 */
package com.valvoria.mus;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import android.support.design.widget.CoordinatorLayout;

/**
 * CoordinatorLayout whose saved state wraps the parent's state and adds nothing of its own.
 */
public class NestedScrollContent extends CoordinatorLayout {

    public NestedScrollContent(Context context) {
        super(context);
    }

    public NestedScrollContent(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * The three constructors only forward to CoordinatorLayout; the third passes its int argument
     * on unchanged.
     */
    public NestedScrollContent(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Parcelables of any other type are passed to the parent unchanged.
        if (!(state instanceof NestedScrollContent.SavedState)) {
            super.onRestoreInstanceState(state);
        } else {
            super.onRestoreInstanceState(((SavedState) state).superState);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Assumes the parent returns a CoordinatorLayout.SavedState, otherwise the cast throws.
        return new NestedScrollContent.SavedState((CoordinatorLayout.SavedState) superState);
    }

    /**
     * Wrapper holding only the parent's state in the final superState field, set by whichever
     * constructor built it.
     */
    public static class SavedState implements Parcelable {
        public static final Creator<NestedScrollContent.SavedState> CREATOR;
        public final CoordinatorLayout.SavedState superState;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes only the parent's state, so the parcel has the same layout that the Parcel
            // constructor reads back.
            this.superState.writeToParcel(dest, flags);
        }

        public SavedState(CoordinatorLayout.SavedState superState) {
            this.superState = superState;
        }

        /**
         * Used by both creator callbacks below, so the null-loader fallback covers parcels read
         * without a loader as well as those read with one.
         */
        public SavedState(Parcel in, ClassLoader loader) {
            ClassLoader classLoaderToUse = loader;
            // A null loader falls back to CoordinatorLayout's loader, so nested view states can
            // still be unparcelled.
            if (loader == null) {
                classLoaderToUse = CoordinatorLayout.class.getClassLoader();
            }

            this.superState = new CoordinatorLayout.SavedState(in, classLoaderToUse);
        }

        static {
            // Both createFromParcel overloads end in the two-argument constructor; the one without
            // a loader passes null, which selects CoordinatorLayout's loader.
            c.h.l.c_2<SavedState> callbacks = new c.h.l.c_2<SavedState>() {

                public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                    return new SavedState(in, loader);
                }

                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in, null);
                }

                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
            // CREATOR is assigned here exactly once, from the callbacks above, when the class is
            // first loaded.
            CREATOR = new c.h.l.b_2<>(callbacks);
        }
    }
}
