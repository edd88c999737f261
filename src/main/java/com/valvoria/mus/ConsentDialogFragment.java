/*
 * Shows a dialog whose content view inflates a layout and, on first creation, adds a nested
 * preference fragment into a container of that layout, passing the dialog's arguments on to it.
 * The nested fragment loads its preferences from XML. Once its view exists, it rewrites titles,
 * summaries and keys from resolved strings and seeds each two-state item from default shared
 * preferences. When that nested fragment is destroyed, the checked state of one switch decides
 * whether ConsentInformation records personalized or non-personalized consent.
 */
package com.valvoria.mus;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.TwoStatePreference;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class ConsentDialogFragment extends AppCompatDialogFragment {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lowerwuruksroscoe, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Added only when there is no saved state, because after recreation the child fragment
        // manager restores the existing child, and adding again would stack a second preference
        // fragment in the same container.
        if (savedInstanceState == null) {
            // Fragment.instantiate builds the child by class name with this dialog's own
            // arguments, so whatever arguments the dialog was given reach the preference fragment.
            Fragment preferenceFragment = Fragment.instantiate(getActivity(), ConsentPreferenceFragment.class.getName(), getArguments());

            getChildFragmentManager()
                    .beginTransaction()
                    .add(R.id.mousedeergrownmelvilleaverage, preferenceFragment)
                    .commit();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new SizedBottomSheetDialog(getActivity(), getTheme());
    }

    /**
     * Window height is always MATCH_PARENT; only the width comes from the bottom_sheet_width
     * dimension.
     */
    static class SizedBottomSheetDialog extends android.support.design.widget.c {

        public SizedBottomSheetDialog(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            int sheetWidth = getContext().getResources().getDimensionPixelSize(R.dimen.bottom_sheet_width);
            // A resource value of 0 or less is not used as a width; MATCH_PARENT takes its place,
            // so a value of 0 gives a window as wide as its parent.
            if (sheetWidth <= 0) {
                sheetWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            getWindow().setLayout(sheetWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public static class ConsentPreferenceFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // The XML decides which preferences exist; the bind methods below change only items
            // found in it and silently skip any key it lacks.
            addPreferencesFromResource(R.xml.surakartayetbuffaloguidebatavia);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Each call finds the item by key, replaces its title and summary, and sets its
            // checked state from what is stored under its key, using the last argument when
            // nothing is stored, so among these six only the second starts checked by default.
            bindCheckPreference(R.string.IndependentOrderProvide, StringResolver.resolve(getContext(),R.string.GadjahHistoricEraeditStructured),StringResolver.resolve(getContext(),R.string.ContainsResettlingMakesExperiences),false);
            bindCheckPreference(R.string.AmericaViharaPendudukBecame, StringResolver.resolve(getContext(),R.string.DerivedCommonStartingThirtyeight),StringResolver.resolve(getContext(),R.string.UnitedTranssusanTheseElaborate),true);
            bindCheckPreference(R.string.SchillerUniversityCoastsCitarum, StringResolver.resolve(getContext(),R.string.BangladeshProvinsiKyaisPresence),StringResolver.resolve(getContext(),R.string.IncreasedMillionOrder),false);
            bindCheckPreference(R.string.SectsYavaConstitutionConduitHome, StringResolver.resolve(getContext(),R.string.MillenniumBrantasOrphanTimeTaylor),StringResolver.resolve(getContext(),R.string.UnitedBirdPerGeographyedit),false);
            bindCheckPreference(R.string.SubjugatedCensusHigherMuslimOrder, StringResolver.resolve(getContext(),R.string.BiodiversityPopulousDistributionServed),StringResolver.resolve(getContext(),R.string.SantriMountainousPeasantsFundamental),false);
            bindCheckPreference(R.string.SundaLongdistanceIntroducedBlitarSocial, StringResolver.resolve(getContext(),R.string.SemeruRespectivelyEmerged),StringResolver.resolve(getContext(),R.string.LikeGeographiaContentsMidthSupply),false);

            // These items get only a new title; their summary and key stay as the XML defines
            // them.
            bindPreferenceTitle(R.string.ViafListsBecomingRise,StringResolver.resolve(getContext(),R.string.MentionedReferencesRequired));
            bindPreferenceTitle(R.string.CambridgeEpidemicsReligioneditNature,StringResolver.resolve(getContext(),R.string.SeasonSevereDensely));
            bindPreferenceTitle(R.string.AnotherDeeplyPillaiViaLeadership,StringResolver.resolve(getContext(),R.string.EarlierCapturedUse));
            bindPreferenceTitle(R.string.BuildMarriageRelied,StringResolver.resolve(getContext(),R.string.CeremonialSpeakWayAprilPractices));
        }

        @Override
        public void onDestroy() {
            // This key is the same resolved string that the sixth bindCheckPreference call above
            // set, so that switch's state at teardown decides the stored consent status: checked
            // gives PERSONALIZED, unchecked NON_PERSONALIZED.
            TwoStatePreference statsPreference = (TwoStatePreference) findPreference(StringResolver.resolve(getContext(),R.string.SundaLongdistanceIntroducedBlitarSocial));
            if (statsPreference.isChecked()) {
                ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.PERSONALIZED);
            } else {
                ConsentInformation.getInstance(getContext()).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            }

            super.onDestroy();
        }

        /**
         * Looks the item up by getString(key) but then sets its key to StringResolver.resolve of
         * the same id, so later lookups such as the one in onDestroy must use the resolved string.
         * The stored boolean is read under that resolved key; items that are not a
         * TwoStatePreference get only title and summary.
         */
        private void bindCheckPreference(int key, String title, String summary, boolean checked) {
            Preference preference = findPreference(getString(key));
            if (preference != null) {
                preference.setTitle(title);
                preference.setSummary(summary);
                preference.setKey(StringResolver.resolve(getContext(),key));

                if (preference instanceof TwoStatePreference) {
                    ((TwoStatePreference) preference).setChecked(PreferenceManager.getDefaultSharedPreferences(getContext())
                            .getBoolean(StringResolver.resolve(getContext(), key), checked));
                }
            }
        }

        private void bindPreferenceTitle(int key, String title) {
            Preference preference = findPreference(getString(key));
            if (preference != null) {
                preference.setTitle(title);
            }
        }
    }
}
