/*
 * Loads a list of DownloadItem entries for a URL on a background thread and hands them to an
 * ItemCallbacks.ListCallback. onPreExecute reports the query, sets up the shared HttpFetcher,
 * passes it to i_2.a with a region built from the device locale, and may replace the URL with a
 * resolved string and flag an alternate source. loadStreams then takes one of three extraction
 * paths based on that flag and on URL substrings, turns the results into items, and returns null
 * on any exception. deliverResult routes null to onLoadError and a list to onSuccessList, together
 * with the streamSet and extractor fields, which the constructor also accepts.
 */
package com.valvoria.mus;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.b.a.a.d_2;
import org.b.a.a.g_2;
import org.b.a.a.i_2;
import org.b.a.a.g.c.a.e;
import org.b.a.a.h.d;
import org.json.JSONArray;
import org.json.JSONException;

public class YoutubeStreamLoader extends AsyncTask
{

    /**
     * Tried in order by extractVideoId on a URL whose host was already stripped, and the first
     * match's group 1 is returned. For example, "watch?v=abc&t=1" matches the first pattern and
     * gives "abc", while "youtu.be/abc" strips to "abc", fails the first three and is matched
     * whole by the last.
     */
    public static final String[] VIDEO_ID_PATTERNS = new String[]{
            "\\?vi?=([^&]*)", "watch\\?.*v=([^&]*)",
            "(?:embed|vi?)/([^/?]*)", "^([A-Za-z0-9\\-]*)"
    };
    Context context;
    /**
     * Either the value given to the constructor or the one produced in loadStreams; it is handed
     * back to the callback with the results.
     */
    g_2.a_2<d_2> streamSet;
    e extractor;
    ItemCallbacks.ListCallback loadCallback;
    /**
     * Built from the default locale's country and language when the loader is created and passed
     * to i_2.a in onPreExecute.
     */
    org.b.a.a.i.a_2 regionLocale = new org.b.a.a.i.a_2(Locale.getDefault().getCountry(), Locale.getDefault().getLanguage());
    private String videoUrl;
    private boolean forceReload;
    private int pageIndex;
    /**
     * Number of streams that survive keyword filtering to skip before filterStreams starts keeping
     * items.
     */
    private int startOffset = 0;
    /**
     * Set only in onPreExecute; when true, loadStreams takes the youTube.c(videoUrl) path.
     */
    private boolean useAlternateSource = false;

    /**
     * Runs on a worker thread; the returned list or null reaches onPostExecute on the main thread.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        return loadStreams(params);
    }

    @Override
    protected void onPostExecute(Object o) {
        deliverResult((ArrayList<DownloadItem>) o);
    }

    YoutubeStreamLoader(String vu, g_2.a_2<d_2> ss, e ex,boolean fr, Context ctx, ItemCallbacks.ListCallback lc, int startOffset) {
        videoUrl = vu;
        context = ctx;
        loadCallback = lc;
        forceReload = fr;
        streamSet = ss;
        extractor = ex;
        this.startOffset = startOffset;
    }

    public static String extractVideoId(String url) {
        //strip then match all patterns
        url = stripYoutubeHost(url);
        for (String pattern : VIDEO_ID_PATTERNS) {
            Matcher matcher = Pattern.compile(pattern).matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    public static String stripYoutubeHost(String url) {
        String youtubeHostPattern = "^(https?)?(://)?(www.)?(m.)?((youtube.com)|(youtu.be))/";
        Pattern pattern = Pattern.compile(youtubeHostPattern);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            return url.replace(matcher.group(), "");
        }
        return url;
    }

    @Override
    protected void onPreExecute() {
        // The callback hears about the query before any rewriting below, so it sees the URL as it
        // was passed in.
        loadCallback.onQueryChanged(videoUrl,forceReload);
        // This setup happens on the main thread before loadStreams calls i_2.a(0) on the worker
        // thread.
        HttpFetcher.create(new okhttp3.OkHttpClient.Builder());
        i_2.a(HttpFetcher.getInstance(), regionLocale);
        // The checks run in order against the possibly already rewritten URL. Any equality match
        // both replaces the URL and selects the alternate path, while the final substring check
        // only selects the path and leaves the URL as it is.
        if (videoUrl .equals(StringResolver.resolve(context,R.string.PrimeShippingAboveAllusion))) {
            videoUrl = StringResolver.resolve(context,R.string.ProgrammingKongCritically);
            useAlternateSource = true;
        }
        if (videoUrl .equals(StringResolver.resolve(context,R.string.DivineLiteraturePlantSuchComparatively))) {
            videoUrl = StringResolver.resolve(context,R.string.MerelyDistrictsMaryono);
            useAlternateSource = true;
        }
        if (videoUrl.equals(StringResolver.resolve(context,R.string.WasNusantaraJalan)))
        {
            videoUrl = StringResolver.resolve(context,R.string.ViaJulyReligionsHimHence);
            useAlternateSource = true;
        }
        if (videoUrl.equals(StringResolver.resolve(context,R.string.HistoriesPoliticalTourTravel)))
        {
            videoUrl = StringResolver.resolve(context,R.string.MinisterLccnCentredCornelisMenurut);
            useAlternateSource = true;
        }
        if (videoUrl.contains(StringResolver.resolve(context,R.string.MadurasUpdatedDedicatedAbbreviationSought)))
        {
            useAlternateSource = true;
        }
        super.onPreExecute();
    }

    protected ArrayList<DownloadItem> loadStreams(Object... params) {
        ArrayList<DownloadItem> items = new ArrayList<>();
        // In limited mode an empty list, not null, is returned, so the callback gets onSuccessList
        // with zero items instead of onLoadError.
        if (MainActivity.isLimitedMode(context)) {
            return items;
        }

        try {
            DownloadManager downloadManager = DownloadManager.getInstance(context);
            org.b.a.a.k youTube = i_2.a(0);
            // An extractor passed to the constructor is kept; otherwise one is created from the
            // current, possibly rewritten, URL.
            extractor = extractor != null ? extractor : youTube.a(videoUrl);
            if (useAlternateSource) {
                org.b.a.a.e.a_2 backUpExtractor= youTube.c(videoUrl);
                backUpExtractor.b();
                items.addAll(toMediaItems(downloadManager,backUpExtractor.k()));

            }
            else if (videoUrl.contains(StringResolver.resolve(context,R.string.EffectHeibergPusatEuropeShrine)) ||
                    videoUrl.contains(StringResolver.resolve(context,R.string.BaweanIntenseAmbonese)))
            {
                // URLs containing either resolved substring take this path. Like the alternate
                // path, its results go through toMediaItems with no keyword filter and no start
                // offset.
                org.b.a.a.a.a_2 backUpExtractor = youTube.b(videoUrl);
                backUpExtractor.b();

                items.addAll(toMediaItems(downloadManager,backUpExtractor.k()));
            }
            else {
                // A non-null streamSet from the constructor is passed through
                // extractor.a(streamSet.c()); otherwise b() and then k() are called on the
                // extractor. Either way the result replaces streamSet and is filtered.
                boolean isVideoPage = streamSet != null;

                if (isVideoPage) {
                    streamSet = extractor.a(streamSet.c());

                } else {
                    extractor.b();
                    streamSet = extractor.k();
                }


                items.addAll(filterStreams(downloadManager, streamSet));
            }
        } catch (org.b.a.a.b.b_2 e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }

        return items;
    }

    /**
     * Keeps only STREAM entries and drops any whose d() or f() text, the title and uploader
     * toMediaItem reads, contains a purge keyword, ignoring case. It also skips the first
     * startOffset survivors; for startOffset 2 and survivors A, B, C, only C is returned, and
     * discarded streams never count toward the offset. A null keyword array discards nothing, and
     * a keyword that throws JSONException is skipped.
     */
    private ArrayList<DownloadItem> filterStreams(DownloadManager downloadManager, g_2.a_2<d_2> streamSet) {
        ArrayList<DownloadItem> items = new ArrayList<>();
        JSONArray purgeKeywords = ConfigMap.getArray(context, StringResolver.resolve(context,R.string.RoseDataTeaRama), null);
        int itemsMatched = 0;

        for (d_2 s : streamSet.b()) {
            //handle only streams
            if (s.a() == d_2.a_2.STREAM) {
                d streamWithWebmAudio = (d) s;
                boolean discard = false;
                if (purgeKeywords != null) {
                    for (int i = 0; i < purgeKeywords.length(); i++) {
                        try {
                            //filter out streams containing keywords
                            if (streamWithWebmAudio.d()
                                            .toLowerCase()
                                            .contains(purgeKeywords.getString(i)
                                                    .toLowerCase()) ||
                                    streamWithWebmAudio.f()
                                            .toLowerCase()
                                            .contains(purgeKeywords.getString(i)
                                                    .toLowerCase())) {
                                discard = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (!discard) {
                    if (startOffset <= itemsMatched) {
                        items.add(toMediaItem(downloadManager, streamWithWebmAudio));
                    }
                    itemsMatched++;
                }

            }
        }

        return items;
    }

    private ArrayList<DownloadItem> toMediaItems(DownloadManager downloadManager, g_2.a_2<d> streams) {
        ArrayList<DownloadItem> items = new ArrayList<>();
        for(d stream :streams.b()){
            items.add(toMediaItem(downloadManager,stream));
        }
        return items;
    }

    private DownloadItem toMediaItem(DownloadManager downloadManager, d stream) {

        String title = stream.d();
        String uploader = stream.f();
        String duration = formatDuration((stream.g()));
        String thumbnailUrl = stream.e();
        // The ID taken from c() by extractVideoId is checked with isDownloaded under 0 and under
        // 1, and the two answers become the item's downloaded and converted flags.
        String videoId = extractVideoId(stream.c());
        boolean downloaded = downloadManager.isDownloaded(videoId,0);
        boolean converted = downloadManager.isDownloaded(videoId,1);
        DownloadItem item = new DownloadItem(context,title, uploader, thumbnailUrl, stream.c(), videoId,downloaded,converted);

        item.setDurationText(duration);
        return item;
    }

    /**
     * Negative input counts as zero, and days and hours appear only when non-zero. For example, 65
     * gives "1:05", 3725 gives "1:02:05", 90061 gives "1:01:01:01", and 0 stays "0:00". Locale.US
     * keeps the digits ASCII whatever the device locale.
     */
    private static String formatDuration(long durationSeconds) {
        if (durationSeconds < 0) {
            durationSeconds = 0;
        }
        long SEC_IN_MIN = 60;
        long SEC_IN_HOUR = 3600;
        long SEC_IN_DAY = 86400;

        long days = durationSeconds / SEC_IN_DAY;
        long durationSeconds2 = durationSeconds % SEC_IN_DAY;

        long hours = durationSeconds2 / SEC_IN_HOUR;
        long durationSeconds3 = durationSeconds2 % SEC_IN_HOUR;

        long minutes = durationSeconds3 / SEC_IN_MIN;

        long seconds = durationSeconds3 % SEC_IN_MIN;

        String timestamp = "0:00";

        if (days > 0) {
            //format XX:XX:XX:XX
            timestamp = String.format(Locale.US, "%d:%02d:%02d:%02d",
                    days, hours, minutes, seconds);
        } else if (hours > 0) {
            //format XX:XX:XX
            timestamp = String.format(Locale.US, "%d:%02d:%02d",
                    hours, minutes, seconds);
        } else if (durationSeconds > 0) {
            //format XX:XX
            timestamp = String.format(Locale.US, "%d:%02d",
                    minutes, seconds);
        }
        return timestamp;
    }

    protected void deliverResult(ArrayList<DownloadItem> items) {
        // loadStreams returns null when loading failed, which goes to onLoadError; an empty list
        // is a load with no items.
        if(items !=null){
            // items.size() is the count after filtering and offset, and streamSet and extractor
            // are the values used for this load.
            loadCallback.onSuccessList(items, null, forceReload, items.size(),streamSet,extractor);
        }else{
            loadCallback.onLoadError(1,videoUrl);
        }
    }


}
