/*
 * Shows a list of DownloadItem rows in a RecyclerView, using either a full row with audio, video,
 * play and details buttons or a compact row that reacts to a tap anywhere on it. Each bind stores
 * the item's idHash as the tag of every clickable view. The shared click listeners read that tag
 * back, find the item with getItemById and pass it to the ItemActionListener. The set... methods
 * change matching items in the list held here and then notify the RecyclerView, so
 * onBindViewHolder redraws the row from audioState, videoState and playState. compactMode is read
 * both when holders are created and in getItemViewType, so a mode change must go through
 * setCompactMode.
 */
package com.valvoria.mus;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ItemViewHolder> {
    /**
     * One instance of each listener serves every row; the listeners tell rows apart only by the
     * tag that onBindViewHolder puts on the clicked view.
     */
    private final View.OnClickListener audioListener = new AudioClickListener();
    private final View.OnClickListener videoListener = new VideoClickListener();
    private final View.OnClickListener playListener = new PlayClickListener();
    private final View.OnClickListener detailsListener = new DetailsClickListener();
    private final View.OnClickListener tapListener = new TapClickListener();
    private final View.OnClickListener openLinkListener = new OpenLinkClickListener();
    private Context context;
    private ItemActionListener itemListener;
    /**
     * Held by reference: the constructor and setItems keep the list they are given, and
     * appendItems adds into whichever list was set last.
     */
    private ArrayList<DownloadItem> items;
    /**
     * Pixel value passed to RoundedTransform for every thumbnail, computed once in the constructor
     * from 4.
     */
    private int thumbSize;
    private boolean compactMode;

    /**
     * context is assigned before dpToPx is called, because dpToPx reads the display metrics
     * through it.
     */
    public ResultsAdapter(ArrayList<DownloadItem> participantList, Context context, ItemActionListener listener, boolean compactMode) {
        this.items = participantList;
        this.context = context;
        this.thumbSize = dpToPx(4);
        this.itemListener = listener;
        this.compactMode = compactMode;
    }

    /**
     * The full refresh makes getItemViewType report the new type, so rows get holders inflated
     * from the other layout instead of rebinding old ones.
     */
    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
        notifyDataSetChanged();
    }

    /**
     * Any notify calls made later describe positions in newItems, so callers should not keep
     * changing the old list and expect rows to update.
     */
    public void setItems(ArrayList<DownloadItem> newItems) {
        this.items = newItems;
        notifyDataSetChanged();
    }

    /**
     * Adds in place to the current list; after clearItems that is the fresh empty list, not the
     * one the caller passed earlier.
     */
    public void appendItems(ArrayList<DownloadItem> moreItems) {
        this.items.addAll(moreItems);
        notifyDataSetChanged();
    }

    /**
     * A new list rather than items.clear(), so the list the caller passed earlier keeps its
     * contents.
     */
    public void clearItems() {
        this.items = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Scales by the horizontal dpi divided by DENSITY_DEFAULT (160) and rounds. At 320 xdpi an
     * input of 4 gives 4 * 2.0 = 8 px, and at 240 xdpi it gives 4 * 1.5 = 6.
     */
    public int dpToPx(int input) {
        return Math.round(input * (this.context.getResources().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public ArrayList<DownloadItem> getItems() {
        return this.items;
    }

    /**
     * Linear scan that returns the first item whose url equals key, or null if none does; a null
     * key never matches.
     */
    public DownloadItem findItemByKey(String key) {
        for (DownloadItem item : this.items) {
            if (item.url.equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the first item with this idHash, or null. If two items share an idHash, the later
     * one is never returned here, even though the set... methods below update both.
     */
    public DownloadItem getItemById(int id) {
        for (DownloadItem item : this.items) {
            if (item.idHash == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * Same first-match scan as getItemById, but it returns the position counted from 0.
     */
    public int indexOfItemId(int key) {
        int i = 0;
        for (DownloadItem item : this.items) {
            if (item.idHash == key) {
                return i;
            }
            i++;
        }
        return -1; // not found
    }

    /**
     * List.indexOf compares with DownloadItem.equals, not with idHash.
     */
    public int indexOfItem(DownloadItem item) {
        return this.items.indexOf(item);
    }

    /**
     * Throws IndexOutOfBoundsException when pos is outside 0 to size - 1.
     */
    public DownloadItem getItemAt(int pos) {
        return this.items.get(pos);
    }

    /**
     * Unlike the lookups above, this loop does not stop at the first match. Every item with this
     * idHash gets the note and its own notifyItemChanged at its current position.
     */
    public void setItemNote(int idHash, String note) {
        int i = 0;
        for (DownloadItem item : items) {
            if (item.idHash == idHash) {
                item.statusNote = note;
                this.notifyItemChanged(i);
            }
            i++;
        }
    }

    /**
     * Same pattern as setItemNote: every match is updated and redrawn. The file is stored here and
     * is not read by onBindViewHolder.
     */
    public void setItemAudioFile(int idHash, File audioFile) {
        int i = 0;
        for (DownloadItem item : items) {
            if (item.idHash == idHash) {
                item.audioFile = audioFile;
                this.notifyItemChanged(i);
            }
            i++;
        }
    }

    public void setItemVideoFile(int idHash, File videoFile) {
        int i = 0;
        for (DownloadItem item : items) {
            if (item.idHash == idHash) {
                item.videoFile = videoFile;
                this.notifyItemChanged(i);
            }
            i++;
        }
    }

    /**
     * With statusGroup 0 this sets audioState and audioDownloaded; any other group sets videoState
     * and videoDownloaded. Level 3 sets the flag true, and every other level sets it false.
     */
    public void setItemStatus(int idHash, int loadingLevel, int statusGroup) {
        // i counts the position alongside the loop so that notifyItemChanged redraws only the rows
        // that changed.
        int i = 0;
        for (DownloadItem item : items) {
            if (item.idHash == idHash) {
                if (statusGroup == 0) {
                    item.audioState = loadingLevel;
                    item.audioDownloaded = loadingLevel == 3;
                } else {
                    item.videoState = loadingLevel;
                    item.videoDownloaded = loadingLevel == 3;
                }
                this.notifyItemChanged(i);
            }
            i++;
        }
    }

    /**
     * Only the matching rows are redrawn. A full refresh is not needed, because no other row's
     * playState changes.
     */
    public void setItemPlayState(int idHash, int playState) {
        int i = 0;
        for (DownloadItem item : items) {
            if (item.idHash == idHash) {
                item.playState = playState;
                this.notifyItemChanged(i);
            }
            i++;
        }
    }

    /**
     * Every item except those whose idHash is noHash gets playState. A full refresh follows
     * because any number of rows may have changed.
     */
    public void setOthersPlayState(int noHash, int playState) {

        for (DownloadItem item : items) {
            if (item.idHash != noHash) {
                item.playState = playState;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Sets every item, including one that is currently playing, and then redraws all rows.
     */
    public void setAllPlayState(int zeroState) {

        for (DownloadItem item : items) {
            item.playState = zeroState;
        }
        this.notifyDataSetChanged();
    }

    /**
     * statusGroup 0 writes audioProgress and any other value writes videoProgress. The number
     * appears in the button label only while that side's state is 4.
     */
    public void setItemCounter(int idHash, int iCount, int statusGroup) {
        int i = 0;
        for (DownloadItem item : items) {
            if (item.idHash == idHash) {
                if (statusGroup == 0) {
                    item.audioProgress = iCount;
                } else {
                    item.videoProgress = iCount;
                }
                this.notifyItemChanged(i);
            }
            i++;
        }
    }

    /**
     * Matches by url instead of idHash. Unlike setItemStatus, only level 0 touches the downloaded
     * flag, clearing it; any other level keeps it. For example, level 4 on an item with
     * audioDownloaded true leaves the flag true, and the button shows progress until the state
     * moves past 4.
     */
    public void setItemStateByKey(String key, int loadingLevel, int statusGroup) {
        int i = 0;
        for (DownloadItem item : items) {
            if (item.url.equals(key)) {
                if (statusGroup == 0) {
                    item.audioState = loadingLevel;
                    item.audioDownloaded = loadingLevel == 0 ? false : item.audioDownloaded;
                } else {
                    item.videoState = loadingLevel;
                    item.videoDownloaded = loadingLevel == 0 ? false : item.videoDownloaded;
                }
                this.notifyItemChanged(i);
            }
            i++;
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        View itemView;
        // The layout is picked when the holder is created. getItemViewType gives each layout its
        // own view type, so a holder is never rebound in the other mode.
        if (compactMode) {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.practiceshadcoffeasurvive, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.worldnkcrulersmetropolitan, viewGroup, false);
        }

        // The holder constructor looks up every view. In compact mode the four buttons stay null,
        // so typefaces and button listeners are set only for the full layout.
        ItemViewHolder finalView = new ItemViewHolder(itemView);

        if (!compactMode) {
            // The same resource string names the typeface for all four buttons, and each lookup
            // uses the audio button's context.
            finalView.audioButton.setTypeface(TypefaceCache.loadTypeface(finalView.audioButton.getContext(),
                    StringResolver.resolve(context, R.string.ProducesContinuesTourism)));
            finalView.videoButton.setTypeface(TypefaceCache.loadTypeface(finalView.audioButton.getContext(),
                    StringResolver.resolve(context, R.string.ProducesContinuesTourism)));
            finalView.playButton.setTypeface(TypefaceCache.loadTypeface(finalView.audioButton.getContext(),
                    StringResolver.resolve(context, R.string.ProducesContinuesTourism)));
            finalView.detailsButton.setTypeface(TypefaceCache.loadTypeface(finalView.audioButton.getContext(),
                    StringResolver.resolve(context, R.string.ProducesContinuesTourism)));
            // Listeners are attached once per holder, not on each bind. A recycled holder keeps
            // them, and only the tags they read change in onBindViewHolder.
            finalView.audioButton.setOnClickListener(audioListener);
            finalView.videoButton.setOnClickListener(videoListener);
            finalView.playButton.setOnClickListener(playListener);
            finalView.detailsButton.setOnClickListener(detailsListener);
            finalView.thumbView.setOnClickListener(openLinkListener);
        } else {
            // In compact mode the whole row is the only click target, and TapClickListener reports
            // a tap as a play click.
            finalView.container.setOnClickListener(tapListener);
        }

        return finalView;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder viewHolder, int i) {
        // i must be inside the current list. That holds as long as each change to items is
        // followed by a notify call before the next layout pass.
        DownloadItem participantItem = items.get(i);
        viewHolder.titleView.setText(participantItem.title);
        viewHolder.uploaderView.setText(participantItem.uploader);
        viewHolder.durationView.setText(participantItem.getDurationLabel(context));

        // A null or empty thumbnailUrl skips the image load and shows the launcher icon instead.
        if (participantItem.thumbnailUrl != null && !participantItem.thumbnailUrl.isEmpty()) {
            ImageLoader
                    .with(context)
                    .load(participantItem.thumbnailUrl)
                    .transform(new RoundedTransform(thumbSize, 0))
                    .centerCrop()
                    .fade()
                    .placeholder(StringResolver.resolve(context, R.string.GorontaloStudentsProxy))
                    .into(viewHolder.thumbView);
        } else {
            viewHolder.thumbView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
        }

        if (!compactMode) {

            // Each tag holds idHash as a boxed Integer; the listeners cast it back with (int) and
            // look the item up again at click time.
            viewHolder.audioButton.setTag(participantItem.idHash);
            viewHolder.videoButton.setTag(participantItem.idHash);
            viewHolder.playButton.setTag(participantItem.idHash);
            viewHolder.detailsButton.setTag(participantItem.idHash);
            viewHolder.thumbView.setTag(participantItem.idHash);

            // The details button gets the same grey tint on every bind, whatever the item's state.
            viewHolder.detailsButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.grey_400)));

            // Values that no branch below matches, such as 1 or 6 with audioDownloaded false,
            // change nothing. The button then keeps the text, alpha and tint from the item this
            // holder showed last.
            viewHolder.audioButton.setVisibility(View.VISIBLE);
            // 7 and 5 are tested first and win over the audioDownloaded flag. The flag only
            // matters once 4 is ruled out.
            if (participantItem.audioState == 7 || participantItem.audioState == 5) {
                viewHolder.audioButton.setText(StringResolver.resolve(context, R.string.ThereColonialismEcosystemLesspopulatedProvinsi));
                setViewAlpha(viewHolder.audioButton, 0.6f);
                viewHolder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_500)));
            } else if (participantItem.audioState == 4) {
                // The resource string is used as a format with audioProgress as its only argument.
                viewHolder.audioButton.setText(String.format(StringResolver.resolve(context, R.string.PeninsulasPopKanakasabhai), participantItem.audioProgress));
                setViewAlpha(viewHolder.audioButton, 1.0f);
                viewHolder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_700)));
            } else if (participantItem.audioState == 3 || participantItem.audioDownloaded) {
                viewHolder.audioButton.setText(StringResolver.resolve(context, R.string.ByrneCorrespondingFormedProtoaustronesian));
                setViewAlpha(viewHolder.audioButton, 1.0f);
                viewHolder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_800)));
            } else if (participantItem.audioState == 0) {
                viewHolder.audioButton.setText(StringResolver.resolve(context, R.string.LanguagesLooselyKalimantanTodaySekharipuram));
                setViewAlpha(viewHolder.audioButton, 1.0f);
                viewHolder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_500)));
            } else if (participantItem.audioState == -1) {
                setViewAlpha(viewHolder.audioButton, 1.0f);
                viewHolder.audioButton.setText(StringResolver.resolve(context, R.string.SitaCorporationYoungerRendering));
                viewHolder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_500)));
            } else if (participantItem.audioState == 2) {
                setViewAlpha(viewHolder.audioButton, 1.0f);
                viewHolder.audioButton.setText(StringResolver.resolve(context, R.string.ThereColonialismEcosystemLesspopulatedProvinsi));
                viewHolder.audioButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_500)));
            }

            viewHolder.videoButton.setVisibility(View.VISIBLE);
            // Same order as the button above: 7 and 5, then 4, then 3 or the videoDownloaded flag,
            // then 0, -1 and 2.
            if (participantItem.videoState == 7 || participantItem.videoState == 5) {
                viewHolder.videoButton.setText(StringResolver.resolve(context, R.string.ThereColonialismEcosystemLesspopulatedProvinsi));
                setViewAlpha(viewHolder.videoButton, 0.6f);
                viewHolder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_500)));
            } else if (participantItem.videoState == 4) {
                viewHolder.videoButton.setText(String.format(StringResolver.resolve(context, R.string.PeninsulasPopKanakasabhai), participantItem.videoProgress));
                setViewAlpha(viewHolder.videoButton, 1.0f);
                viewHolder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_700)));
            } else if (participantItem.videoState == 3 || participantItem.videoDownloaded) {
                viewHolder.videoButton.setText(StringResolver.resolve(context, R.string.ByrneCorrespondingFormedProtoaustronesian));
                setViewAlpha(viewHolder.videoButton, 1.0f);
                viewHolder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_800)));
            } else if (participantItem.videoState == 0) {
                // Of the video labels, only the state 0 one differs from the audio button's. The
                // state 2 branch uses the blue_500 tint rather than a purple one.
                viewHolder.videoButton.setText(StringResolver.resolve(context, R.string.AnantaBringingAndrewMakassarProvided));
                setViewAlpha(viewHolder.videoButton, 1.0f);
                viewHolder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.purple_500)));
            } else if (participantItem.videoState == -1) {
                viewHolder.videoButton.setText(StringResolver.resolve(context, R.string.SitaCorporationYoungerRendering));
                setViewAlpha(viewHolder.videoButton, 1.0f);
                viewHolder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.red_500)));
            } else if (participantItem.videoState == 2) {
                setViewAlpha(viewHolder.videoButton, 1.0f);
                viewHolder.videoButton.setText(StringResolver.resolve(context, R.string.ThereColonialismEcosystemLesspopulatedProvinsi));
                viewHolder.videoButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.blue_500)));
            }

            // playState sets both the row background and this button. Values outside 0 to 3 leave
            // both as they were.
            if (participantItem.playState == 2) {
                // State 2 alone gets the blue_100 row background and the full-opacity green_800
                // button. States 1 and 3 share a blue_grey_50 row and a button dimmed to 0.6, and
                // 0 puts the row back to white.
                viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.blue_100));
                viewHolder.playButton.setText(StringResolver.resolve(context, R.string.JohnIndigoWhite));
                setViewAlpha(viewHolder.playButton, 1.0f);
                viewHolder.playButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_800)));
            } else if (participantItem.playState == 3 || participantItem.playState == 1) {
                viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.blue_grey_50));
                viewHolder.playButton.setText(StringResolver.resolve(context, R.string.ThereColonialismEcosystemLesspopulatedProvinsi));
                setViewAlpha(viewHolder.playButton, 0.6f);
                viewHolder.playButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_500)));
            } else if (participantItem.playState == 0) {
                setViewAlpha(viewHolder.playButton, 1.0f);
                viewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.white));
                viewHolder.playButton.setText(StringResolver.resolve(context, R.string.RainfallCeremonialPloughing));
                viewHolder.playButton.setSupportBackgroundTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green_500)));
            }

        } else {
            // Compact rows tag only the container, which is the view TapClickListener reads.
            viewHolder.container.setTag(participantItem.idHash);
        }
    }

    /**
     * The type depends only on compactMode and not on position, so at any moment every row has the
     * same type.
     */
    @Override
    public int getItemViewType(int position) {
        return compactMode ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Alpha is set only on HONEYCOMB (API 11) and later. On older versions the 0.6 dimming does
     * not appear.
     */
    private static void setViewAlpha(View viewToAnimate, float alphaVal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            viewToAnimate.setAlpha(alphaVal);
        }
    }

    /**
     * The adapter calls these without a null check, so the listener given to the constructor has
     * to be non-null for clicks to work.
     */
    public interface ItemActionListener {
        void onVideoClicked(DownloadItem item);

        void onPlayClicked(DownloadItem item);

        void onAudioClicked(DownloadItem item);

        void onDetailsClicked(DownloadItem item);
    }

    /**
     * View references are looked up once per inflated row. The five views before the try block are
     * read in both layouts.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout container;
        public TextView titleView;
        public TextView durationView;
        public ImageView thumbView;
        public TextView uploaderView;
        public AppCompatButton audioButton, videoButton, playButton, detailsButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.numbersenclavesames);
            titleView = itemView.findViewById(R.id.railwaymedangindiesemergedkementerian);
            durationView = itemView.findViewById(R.id.tarumanagarasacredhierarchycomparatively);
            thumbView = itemView.findViewById(R.id.thosekompasmembershipaltersminang);
            uploaderView = itemView.findViewById(R.id.aboveleavebanyumasan);

            // The compact layout has no buttons, so these lookups may fail there
            try {
                audioButton = itemView.findViewById(R.id.rulersfiveraffles);
                videoButton = itemView.findViewById(R.id.cartsnationjavanpurnamatourism);
                playButton = itemView.findViewById(R.id.beinginfrastructurehonshuarrivedends);
                detailsButton = itemView.findViewById(R.id.thusidentifyshintasupportsymbols);
                // In the compact layout detailsButton is null and this line throws. The catch
                // leaves all four buttons null.
                detailsButton.setText(StringResolver.resolve(detailsButton.getContext(), R.string.MusicbrainzGajahSensus));
            } catch (Exception e) {
            }
        }
    }

    /**
     * A tap on a compact row looks up the item by its tag and reports it as a play click. If no
     * item in the current list has that idHash any more, the tap is ignored.
     */
    private class TapClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int idHash = (int) view.getTag();
            DownloadItem selectedItem = getItemById(idHash);
            if (selectedItem != null) {
                itemListener.onPlayClicked(selectedItem);
            }
        }
    }

    /**
     * Builds two ACTION_VIEW intents: a resource prefix followed by the item's url, and the item's
     * display path parsed as a URI. The second is tried only if starting the first throws, for
     * example ActivityNotFoundException when nothing handles it. A second failure is only printed.
     */
    private class OpenLinkClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int idHash = (int) view.getTag();
            DownloadItem selectedItem = getItemById(idHash);
            if (selectedItem != null) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(StringResolver.resolve(context, R.string.MagelangConnectingIceland) + selectedItem.url));
                Intent openLink = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedItem.getDisplayPath(context)));
                try {
                    context.startActivity(viewIntent);
                } catch (Exception e1) {

                    try {
                        context.startActivity(openLink);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Same tag lookup as the other listeners; it forwards the item to onDetailsClicked.
     */
    private class DetailsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int idHash = (int) view.getTag();
            DownloadItem selectedItem = getItemById(idHash);
            if (selectedItem != null) {
                itemListener.onDetailsClicked(selectedItem);
            }
        }
    }

    /**
     * Forwards to onAudioClicked; clicks for items no longer in the list are dropped.
     */
    private class AudioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int idHash = (int) view.getTag();
            DownloadItem selectedItem = getItemById(idHash);
            if (selectedItem != null) {
                itemListener.onAudioClicked(selectedItem);
            }
        }
    }

    /**
     * Forwards to onVideoClicked; clicks for items no longer in the list are dropped.
     */
    private class VideoClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int idHash = (int) view.getTag();
            DownloadItem selectedItem = getItemById(idHash);
            if (selectedItem != null) {
                itemListener.onVideoClicked(selectedItem);
            }
        }
    }

    /**
     * Forwards to onPlayClicked, the same callback a compact-row tap uses.
     */
    private class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int idHash = (int) view.getTag();
            DownloadItem selectedItem = getItemById(idHash);
            if (selectedItem != null) {
                itemListener.onPlayClicked(selectedItem);
            }
        }
    }

    /**
     * Copies each animated value, read as an Integer color, onto layout's background. layout has
     * to be assigned before the animator starts.
     */
    static class BackgroundColorListener implements ValueAnimator.AnimatorUpdateListener {
        RelativeLayout layout;

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            layout.setBackgroundColor((Integer) animation.getAnimatedValue());
        }
    }
}
