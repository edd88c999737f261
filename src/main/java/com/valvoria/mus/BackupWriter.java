/*
 * Exports the default shared preferences and the downloaded files that still exist into one JSON
 * text file in the storage directory, working on a background thread. backup() calls onBackupStart
 * on the caller's thread. The worker then builds an object with three entries: the video list, the
 * song list and the preferences minus seven excluded keys. It writes that object after a resource
 * prefix and calls onBackupFinished from the worker thread. Any exception is only printed, so on
 * failure the listener gets no further call.
 */
package com.valvoria.mus;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackupWriter {

    /**
     * Must be non-null: backup() calls it directly, both before the thread starts and after a
     * successful write.
     */
    private BackupListener listener;
    private Context context;

    public interface BackupListener {
        void onBackupStart();

        void onBackupFinished();
    }

    public BackupWriter(Context context, BackupListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void backup() {

        listener.onBackupStart();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file path is the storage directory's string form followed directly by a
                // resource string, with no separator added here. Try-with-resources closes the
                // writer even if a later step throws.
                try (FileWriter writer = new FileWriter(MainActivity.getStorageDir(context) + StringResolver.resolve(context, R.string.BaweanLutungKroefConflicts))) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    JSONObject data = new JSONObject();

                    Map<String, ?> entries = prefs.getAll();

                    // The map is copied into a separate JSON object, so removing keys below only
                    // drops them from the backup; the stored preferences are unchanged.
                    JSONObject temp = new JSONObject(entries);
                    JSONArray downloadFolder = new JSONArray();
                    JSONArray downloadCache = new JSONArray();

                    // Each of the seven blocks below drops one preference key from the exported
                    // copy when it is present.
                    if (temp.has(StringResolver.resolve(context, R.string.HeritageGajahShaivismLocatedVarieties))) {
                        temp.remove(StringResolver.resolve(context, R.string.HeritageGajahShaivismLocatedVarieties));
                    }

                    if (temp.has(StringResolver.resolve(context, R.string.YetCoreSiliwangiVarieties))) {
                        temp.remove(StringResolver.resolve(context, R.string.YetCoreSiliwangiVarieties));
                    }

                    if (temp.has(StringResolver.resolve(context, R.string.HighlandDiversityStrongly))) {
                        temp.remove(StringResolver.resolve(context, R.string.HighlandDiversityStrongly));
                    }

                    if (temp.has(StringResolver.resolve(context, R.string.DisruptWijayaSondaarCash))) {
                        temp.remove(StringResolver.resolve(context, R.string.DisruptWijayaSondaarCash));
                    }

                    if (temp.has(StringResolver.resolve(context, R.string.RoseDataTeaRama))) {
                        temp.remove(StringResolver.resolve(context, R.string.RoseDataTeaRama));
                    }

                    if (temp.has(StringResolver.resolve(context, R.string.LesspopulatedHawaiiPreservedThese))) {
                        temp.remove(StringResolver.resolve(context, R.string.LesspopulatedHawaiiPreservedThese));
                    }

                    if (temp.has(StringResolver.resolve(context, R.string.IawaControlSpeaks))) {
                        temp.remove(StringResolver.resolve(context, R.string.IawaControlSpeaks));
                    }

                    // Type 0 items are exported into downloadFolder and type 1 items into
                    // downloadCache.
                    ArrayList<FileItem> songs = DownloadManager.getInstance(context).getItems(0);
                    ArrayList<FileItem> videos = DownloadManager.getInstance(context).getItems(1);

                    // Both lists are reversed in place, so each JSON array holds its items in the
                    // opposite order from getItems.
                    Collections.reverse(songs);
                    Collections.reverse(videos);

                    for (FileItem song : songs) {
                        // Items whose path is no longer on disk are skipped, so an array can be
                        // shorter than its list.
                        if (song.exists()) {
                            JSONObject item = new JSONObject();
                            item.put(StringResolver.resolve(context, R.string.EditionsSetSpokenFishCeremonial), song.text);
                            item.put(StringResolver.resolve(context, R.string.SharePlateHalimunsalakFundamental), song.path);
                            item.put(StringResolver.resolve(context, R.string.AndrewIncludingLandFamine), song.name);
                            downloadFolder.put(item);
                        }
                    }

                    for (FileItem video : videos) {
                        if (video.exists()) {
                            JSONObject item = new JSONObject();
                            item.put(StringResolver.resolve(context, R.string.EditionsSetSpokenFishCeremonial), video.text);
                            item.put(StringResolver.resolve(context, R.string.SharePlateHalimunsalakFundamental), video.path);
                            item.put(StringResolver.resolve(context, R.string.AndrewIncludingLandFamine), video.name);
                            downloadCache.put(item);
                        }
                    }

                    // Videos go under the first key, songs under the second and the filtered
                    // preferences under the third.
                    data.put(StringResolver.resolve(context, R.string.EvenMalukuBanteneseFebruary), downloadCache);
                    data.put(StringResolver.resolve(context, R.string.FurtherCoordinatedPromoted), downloadFolder);
                    data.put(StringResolver.resolve(context, R.string.ConstitutionMentionedThe), temp);

                    // The file starts with that resource text, followed by the JSON pretty-printed
                    // with a two-space indent.
                    writer.write(StringResolver.resolve(context, R.string.TravelMonthsContactNapoleonic) + data.toString(2));

                    writer.flush();
                    writer.close();

                    // Reached only when every step above succeeded.
                    listener.onBackupFinished();
                } catch (Exception ea) {
                    // The failure is only logged; the listener is not told.
                    ea.printStackTrace();
                }
            }
        }).start();
    }
}
