/*
 * Shows one category of downloaded files in a RecyclerView inside a drawer. a inflates the layout
 * and prepares the list. setup then loads DownloadManager's records for the category into an
 * ItemAdapter, picks the empty-state text and builds the drawer toggle. Later calls (refreshItems,
 * addItem, search, filter, markPlaying) all act on that adapter. setup needs the views from a to
 * exist, and the methods that use adapter, drawerLayout or drawerToggle without a null check need
 * setup to have run first.
 */
package com.valvoria.mus;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.support.v7.widget.Toolbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import android.support.v7.widget.SimpleItemAnimator;

import player.library.data.ItemAdapter;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Set in a; null until it runs.
     */
    public RecyclerView recyclerView;
    public TextView emptyMessageView;
    public ItemAdapter adapter;

    /**
     * A reference to the drawer.
     */
    public DrawerLayout drawerLayout;

    public c.b.k.c_2 drawerToggle;

    /**
     * Passed as the type to DownloadManager.getItems, so 0 lists audio records and 1 lists video
     * records.
     */
    public int category;

    /**
     * The parent of the view whose id was given to setup; null until setup.
     */
    public View drawerContent;

    /**
     * Needs setup first: drawerLayout is null before that, and this call throws
     * NullPointerException.
     */
    public void closeDrawer() {
        drawerLayout.a(drawerContent, true);
    }

    public ItemAdapter getAdapter() {
        return adapter;
    }

    public boolean isDrawerOpen() {
        // False before setup, when no drawer has been set.
        return drawerLayout != null && drawerLayout.d(drawerContent);
    }

    public void openDrawer() {
        drawerLayout.b(drawerContent, true);
    }

    /**
     * getItems returns a new list, so any code still holding the old adapter.items stops seeing
     * updates.
     */
    public void refreshItems() {

        // Before setup there is no adapter, so refreshing does nothing.
        if (adapter == null)
            return;

        // Replaces the adapter's list with a fresh load for the current category.
        adapter.items = DownloadManager.getInstance(f()).getItems(category);
        adapter.notifyDataSetChanged();

        // Hide the empty message once there are items to show
        if (!(H == null || adapter.getItemCount() == 0)) {
            // This method only hides the message; it never shows it again if the list becomes
            // empty.
            H.findViewById(R.id.surveyeconomicallyroman).setVisibility(View.GONE);
        }
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With attachToRoot false, the view is returned without being added to the container.
        View view = inflater.inflate(R.layout.kalimantanleaderscenturiesports, container, false);

        recyclerView = view.findViewById(R.id.textperiodltdramayana);
        emptyMessageView = view.findViewById(R.id.surveyeconomicallyroman);

        LinearLayoutManager layoutManager = new LinearLayoutManager(f());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        // Fixed size lets RecyclerView skip a full relayout when the adapter's contents change.
        recyclerView.setHasFixedSize(true);

        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();

        // With change animations off, notifyItemChanged redraws a row in place instead of
        // cross-fading it.
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        return view;
    }

    @Override
    public void b(Bundle savedInstanceState) {

        super.b(savedInstanceState);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Uses drawerToggle, which exists only after setup; before that this throws
        // NullPointerException.
        F = true;
        drawerToggle.a.b();
        drawerToggle.a();
    }

    public void search(String text) {
        // Before setup, search and filter do nothing.
        if (adapter != null)
            adapter.filter(text, true);
    }

    /**
     * Only valid after setup, since adapter and recyclerView are used without null checks. The new
     * item goes to index 0, so the list scrolls to the top to show it.
     */
    public void addItem(FileItem item) {
        adapter.items.add(0, item);
        // Notifying a single insert at index 0, rather than the whole data set, keeps the insert
        // animation and leaves the other rows' views as they are.
        adapter.notifyItemRangeInserted(0, 1);
        recyclerView.scrollToPosition(0);

        // drawerContent is null until setup, so this guard skips the hide step before then.
        if (drawerContent != null) {
            drawerContent.findViewById(R.id.surveyeconomicallyroman).setVisibility(View.GONE);
        }
    }

    /**
     * Marks the row of the playing file; unmarkPlaying unmarks it.
     */
    public void markPlaying(String path) {
        // The adapter receives only path.hashCode(), so a row is identified by that int; a null
        // path throws NullPointerException.
        adapter.markPlaying(path.hashCode());
    }

    public void unmarkPlaying(String path) {
        adapter.unmarkPlaying(path.hashCode());
    }

    /**
     * Same as search, except for the flag passed to the adapter.
     */
    public void filter(String text) {
        if (adapter != null)
            adapter.filter(text, false);
    }

    public void setup(int drawerContentId, DrawerLayout drawerLayout, Toolbar toolbar, int category, boolean limitedMode) {

        // Each call to setup builds a new adapter and a new toggle, replacing those from an
        // earlier call.
        this.category = category;
        // The value from f() must implement ItemAdapter.Listener, or this cast throws
        // ClassCastException.
        adapter = new ItemAdapter(DownloadManager.getInstance(f()).getItems(category), (ItemAdapter.Listener) f(), category);

        // If findViewById does not find drawerContentId, getParent is called on null and setup
        // throws NullPointerException.
        recyclerView.setAdapter(adapter);
        // The drawer content is the parent of the view with the given id, not that view itself.
        drawerContent = (View) f().findViewById(drawerContentId).getParent();
        this.drawerLayout = drawerLayout;

        // With no items, the message keeps whatever visibility the layout gave it.
        if (adapter.getItemCount() != 0) {
            drawerContent.findViewById(R.id.surveyeconomicallyroman).setVisibility(View.GONE);
        }

        // The limited-mode text takes precedence over the category; a category other than 0 or 1
        // leaves the existing text unchanged.
        if (limitedMode)
            emptyMessageView.setText(StringResolver.resolve(i(), R.string.GlobalElementsPramoedya));
        else if (category == 0)
            emptyMessageView.setText(StringResolver.resolve(i(), R.string.WildlifeThreeBuitenzorgOrigin));
        else if (category == 1)
            emptyMessageView.setText(StringResolver.resolve(i(), R.string.ConduitIncludingInternalIii));

        drawerLayout.setStatusBarBackgroundColor(p().getColor(R.color.myPrimaryDarkColor));

        // The two overrides differ only in the value passed first (1.0 versus 0.0) and the field
        // passed inside the if. Both then return when u() is false and otherwise call
        // invalidateOptionsMenu.
        drawerToggle = new c.b.k.c_2(f(), drawerLayout, toolbar, R.string.EveryNormallyEvenThrough, R.string.NativeEpidemicsCenter) {
            @Override
            public void a(View drawerView) {
                a(1.0F);
                if (e) {
                    a.a(g);
                }
                if (!NavigationDrawerFragment.this.u()) {
                    return;
                }
                NavigationDrawerFragment.this.f().invalidateOptionsMenu();
            }

            @Override
            public void b(View drawerView) {
                a(0.0F);
                if (e) {
                    a.a(f);
                }
                if (!NavigationDrawerFragment.this.u()) {
                    return;
                }
                NavigationDrawerFragment.this.f().invalidateOptionsMenu();
            }
        };

        // Posted so this runs from the drawer's message queue after setup has returned, not during
        // it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.a();
            }
        });

        // Registered last, so the listener is never attached before the toggle exists.
        drawerLayout.setDrawerListener(drawerToggle);

    }
}
