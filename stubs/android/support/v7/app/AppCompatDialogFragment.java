// Stand-in for the support library's AppCompatDialogFragment: a Fragment shown in the Dialog from onCreateDialog, with the fragment's view as its content; dismissing the dialog removes the fragment.
package android.support.v7.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class AppCompatDialogFragment extends Fragment {
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), getTheme());
    }

    public int getTheme() {
        return 0;
    }

    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commit();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = onCreateDialog(savedInstanceState);
        if (H != null) {
            dialog.setContentView(H);
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (isAdded()) {
                    getFragmentManager().beginTransaction().remove(AppCompatDialogFragment.this).commit();
                }
            }
        });
        // Shown here and never dismissed by the fragment; the library shows it in onStart and
        // dismisses it in onDestroyView.
        dialog.show();
    }
}
