/*
 * Builds search suggestions as one merged cursor from three parts: recent-query rows from the
 * superclass, rows fetched through ApiClient for non-empty typed text, and fixed default rows when
 * the text is empty. Both MatrixCursors copy the superclass column names, so every row lines up in
 * the MergeCursor. Remote and default rows fill only the format, icon, text, query and id columns
 * the superclass cursor actually has.
 */
package com.valvoria.mus;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Search suggestions. Returns defaults for an empty query, then saved recent queries, then
 * suggestions fetched from the network.
 */
public class SearchSuggestionsProvider extends SearchRecentSuggestionsProvider {
    /**
     * setupSuggestions, and any code that saves recent queries, has to use this same authority
     * string.
     */
    public static final String AUTHORITY = SearchSuggestionsProvider.class.getName();

    public SearchSuggestionsProvider() {
        super();
        // DATABASE_MODE_QUERIES stores only the query text, with no second display line.
        setupSuggestions(AUTHORITY, DATABASE_MODE_QUERIES);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // This cursor supplies the recent queries and also the column layout copied by both
        // MatrixCursors below.
        Cursor query = super.query(uri, projection, selection, selectionArgs, sortOrder);
        // selectionArgs must be non-null and hold at least one element. Index 0 is the typed text.
        String temp = selectionArgs[0];

        MatrixCursor extras = new MatrixCursor(query.getColumnNames());
        // getColumnIndex returns -1 for a missing column. The four optional columns are skipped
        // below when negative, but id is written without a check, so that resolved column name has
        // to exist in the superclass cursor.
        final int formatIndex = query.getColumnIndex(SearchManager.SUGGEST_COLUMN_FORMAT),
                icon1Index = query.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1),
                queryIndex = query.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1),
                intentQuery = query.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY),
                id = query.getColumnIndex(StringResolver.resolve(getContext(), R.string.PeasantsSlopesRubberIndustrialDistribution)),
                numCols = query.getColumnCount();

        // Remote rows count down from Integer.MAX_VALUE, MAX_VALUE then MAX_VALUE - 1. This keeps
        // them away from the 0-based ids of the default rows.
        int count = Integer.MAX_VALUE;
        ArrayList<String> suggestions = new ArrayList<>();
        if (temp != null && !temp.isEmpty()) {
            try {
                // The typed text is URL-encoded and substituted into the resolved format string. A
                // null or empty reply adds no rows, and a non-empty one is parsed as a JSON array.
                String hint = ApiClient.get(String.format(StringResolver.resolve(getContext(), R.string.PriesthoodJagatkartaShrineTraditional), Uri.encode(temp)));
                if (hint != null && !hint.isEmpty()) {
                    JSONArray jsonSuggestions = new JSONArray(hint);
                    // Expects a JSON array whose element 1 is an array of strings, such as ["ab",
                    // ["abc", "abd"]]. Shorter replies add nothing.
                    if (jsonSuggestions.length() > 1) {
                        JSONArray jsonResults = jsonSuggestions.getJSONArray(1);
                        for (int i = 0; i < jsonResults.length(); i++) {
                            // Lower-casing uses the device locale, and duplicates are not removed.
                            suggestions.add(jsonResults.getString(i).toLowerCase(Locale.getDefault()));
                        }
                        for (String suggestion : suggestions) {
                            Object[] newRow = new Object[numCols];
                            if (formatIndex >= 0)
                                newRow[formatIndex] = 0;
                            if (icon1Index >= 0)
                                newRow[icon1Index] = android.R.drawable.ic_search_category_default;
                            if (queryIndex >= 0)
                                newRow[queryIndex] = suggestion;
                            if (intentQuery >= 0)
                                newRow[intentQuery] = suggestion;
                            // The post-decrement stores the value before lowering it, so three
                            // suggestions get ids MAX_VALUE, MAX_VALUE - 1 and MAX_VALUE - 2.
                            newRow[id] = count--;
                            extras.addRow(newRow);
                        }
                    }
                }
            } catch (Exception e) {
                // A network or JSON failure leaves extras empty. The recent queries are still
                // returned.
                e.printStackTrace();
            }
        }

        MatrixCursor popCursor = new MatrixCursor(query.getColumnNames());
        // Defaults appear only when nothing has been typed.
        if (selectionArgs[0] == null || selectionArgs[0].length() == 0) {
            final int formatIndexPop = query.getColumnIndex(SearchManager.SUGGEST_COLUMN_FORMAT),
                    icon1IndexPop = query.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1),
                    queryIndexPop = query.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1),
                    intentQueryPop = query.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY),
                    idPop = query.getColumnIndex(StringResolver.resolve(getContext(), R.string.PeasantsSlopesRubberIndustrialDistribution)),
                    numColsPop = query.getColumnCount();
            // The country code is lower-cased with the English locale before the comparison, so
            // the result does not depend on the device's case rules.
            String countryCode = Locale.getDefault().getCountry();
            String[] defaultSuggestions;
            // For one country code an extra suggestion is shown first. All others get three.
            if (countryCode != null && countryCode.toLowerCase(Locale.ENGLISH).equals(StringResolver.resolve(getContext(), R.string.JakartaSilverDiscoveryAnnualCan))) {
                defaultSuggestions = new String[]{
                        StringResolver.resolve(getContext(), R.string.TunggalWhomBaffinEpidemics),
                        StringResolver.resolve(getContext(), R.string.TownsHotterEncouragedJau),
                        StringResolver.resolve(getContext(), R.string.JawaindonesianCrossroadsSultanatesPvt),
                        StringResolver.resolve(getContext(), R.string.DecemberKarimunjawaResisExplained)};
            } else {
                defaultSuggestions = new String[]{
                        StringResolver.resolve(getContext(), R.string.TownsHotterEncouragedJau),
                        StringResolver.resolve(getContext(), R.string.JawaindonesianCrossroadsSultanatesPvt),
                        StringResolver.resolve(getContext(), R.string.DecemberKarimunjawaResisExplained)};
            }
            for (int i = 0; i < defaultSuggestions.length; i++) {
                Object[] newRow = new Object[numColsPop];
                if (formatIndexPop >= 0)
                    newRow[formatIndexPop] = 0;
                if (icon1IndexPop >= 0)
                    newRow[icon1IndexPop] = R.mipmap.ic_launcher;
                if (queryIndexPop >= 0)
                    newRow[queryIndexPop] = defaultSuggestions[i];
                if (intentQueryPop >= 0)
                    newRow[intentQueryPop] = defaultSuggestions[i];
                // Default ids run 0 to 2, or 0 to 3 with the extra item, far below the remote ids.
                newRow[idPop] = i;

                popCursor.addRow(newRow);
            }
        }

        // Row order is defaults, then recent queries, then remote suggestions.
        return new MergeCursor(new Cursor[]{popCursor, query, extras});
    }
}
