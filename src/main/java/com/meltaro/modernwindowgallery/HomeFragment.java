/*
 * Builds the home menu as two lists in one layout: a GridView fed by MyAdapter with four entries,
 * and a RecyclerView fed by RecylerAdapter with five. Both map a tapped position to an action: the
 * full gallery, favorites, help or sharing. The recycler list alone adds the related apps screen,
 * which needs a network. Favorites open only when tblFavorites has rows. onCreateView clears the
 * temporary directory, and onResume re-reads the favorites count and rebuilds both lists each time
 * the fragment resumes.
 */
package com.meltaro.modernwindowgallery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaro.modernwindowgallery.classes.RecyclerItemClickListener;
import com.meltaro.modernwindowgallery.classes.VerticalSpaceItemDecoration;
import com.meltaro.modernwindowgallery.storage.DBConnection;
import com.meltaro.modernwindowgallery.utility.FileUtil;
import com.meltaro.modernwindowgallery.utility.L;
import com.meltaro.modernwindowgallery.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends AppFragment {
    View rootView;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Refreshed in every onResume; it stays false when the database check throws, so the favorites
     * entry then only shows the no-favorites alert.
     */
    boolean isFavoritesAvailable=false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);

        try {
            // A failure to clear the temporary directory is logged, and the home screen still
            // loads.
            FileUtil.clearDirectory(new File(FileUtil.APP_TEMP_DIR));
        } catch (Exception ex) {
            L.error(ex);
        }

        AppRater.app_launched(getActivity());

        /**
         * adding the options menu for this fragment
         */
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only logs, and only when the fragment is restored from saved state.
        if (savedInstanceState != null) {
            debug("onViewCreated...");

        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        debug("onResume()...");
        // Reset before the query, so an earlier true value cannot outlive a failed or empty check.
        isFavoritesAvailable=false;
        try {
            DBConnection db = new DBConnection(getActivity());
            db.open();
            // Any row in tblFavorites counts; a count of 0 keeps the flag false.
            if (db.countRecords("tblFavorites") > 0) {
                isFavoritesAvailable = true;
            }
            db.close();
        } catch (Exception ex) {
            L.error(ex);
        }
        // Runs after the flag is set, so the click handlers built there read the current favorites
        // state.
        initLayouts();
        super.onResume();
    }

    private void initLayouts() {
        L.log("Initialize Layouts...");


        // Grid positions 0 to 3 follow the order in which MyAdapter adds its entries; reordering
        // them changes which action a tap triggers.
        GridView gridview = (GridView) rootView.findViewById(R.id.gridview);
        gridview.setAdapter(new MyAdapter(getActivity()));
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // Same mapping as onItemClicked for positions 0 to 3; the grid has no position 4.
                if (position == 0) {
                    showFragment(new GridFragment());
                } else if (position == 1) {
                    if (isFavoritesAvailable) {
                        GridFragment gridFragment = new GridFragment();
                        Bundle bundle = new Bundle();
                        // GridFragment switches to favorites only on this exact "TRUE" string.
                        bundle.putString("IS_SHOWING_FAVORITES", "TRUE");
                        gridFragment.setArguments(bundle);
                        showFragment(gridFragment);
                    } else {
                        alert(R.string.no_favorites);
                    }
                } else if (position == 2) {
                    showHelp();
                } else if (position == 3) {
                    shareApp();
                }

            }
        });

        // Entry order must match the positions handled in onItemClicked: index 4, "More Apps",
        // opens the related apps screen.
        List<Item> items = new ArrayList();
        items.add(new Item("View Gallery", R.drawable.gallery_icon));
        items.add(new Item("My Favorites", R.drawable.favorites));
        items.add(new Item("Help", R.drawable.help_icon));
        items.add(new Item("Share App", R.drawable.share_icon));
        items.add(new Item("More Apps", R.drawable.more_apps));

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new RecylerAdapter(items);
        mRecyclerView.setAdapter(mAdapter);

        // onResume runs again on back-stack changes while this view stays; the spacing and the
        // touch listener below are added to it once.
        if (mRecyclerView.getItemDecorationCount() > 0) {
            return;
        }

        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(8));
        // Taps are caught by a touch listener rather than per-row click listeners and are
        // forwarded by position to onItemClicked; long presses do nothing.
        mRecyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(getActivity(), mRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onItemClicked(position);

                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );


    }

    /**
     * Dispatches a recycler-list position to its action; positions outside 0 to 4 do nothing.
     */
    void onItemClicked(int position)
    {
        if (position == 0) {
            showFragment(new GridFragment());
        } else if (position == 1) {
            if (isFavoritesAvailable) {
                GridFragment gridFragment = new GridFragment();
                Bundle bundle = new Bundle();
                bundle.putString("IS_SHOWING_FAVORITES", "TRUE");
                gridFragment.setArguments(bundle);
                showFragment(gridFragment);
            } else {
                alert(R.string.no_favorites);
            }
        } else if (position == 2) {
            showHelp();
        } else if (position == 3) {
            shareApp();
        } else if (position == 4) {
            // The related apps screen opens only with a network connection; without one, a toast
            // is shown instead.
            if (Utility.isNetworkConnected(getActivity())) {
                showFragment(new RelatedAppsFragment());
            } else {
                toast(R.string.internet_unavailable);
            }
        }
    }

    @Override
    protected void goBack() {
        super.goBack();
    }

    /**
     * Immutable pair of a label and a drawable resource for one menu entry.
     */
    private class Item {

        final String name;

        final int drawableId;


        Item(String name, int drawableId) {

            this.name = name;

            this.drawableId = drawableId;

        }

    }

    /**
     * Fixed four-entry list for the GridView; its icons for "View Gallery" and "Help" differ from
     * those in the recycler list.
     */
    private class MyAdapter extends BaseAdapter {

        private List<Item> items = new ArrayList<Item>();

        private LayoutInflater inflater;


        public MyAdapter(Context context) {

            inflater = LayoutInflater.from(context);

            items.add(new Item("View Gallery", R.drawable.view_gallery_icon));

            items.add(new Item("My Favorites", R.drawable.favorites));

            items.add(new Item("Help", R.drawable.about_icon));

            items.add(new Item("Share App", R.drawable.share_icon));

        }


        @Override

        public int getCount() {

            return items.size();

        }


        @Override

        public Object getItem(int i) {

            return items.get(i);

        }


        @Override

        public long getItemId(int i) {

            // Uses the drawable resource id as the row id, so ids stay distinct as long as each
            // entry has its own icon.
            return items.get(i).drawableId;

        }


        @Override

        public View getView(int i, View view, ViewGroup viewGroup) {

            View v = view;

            ImageView picture;

            TextView name;


            // Only a newly inflated view looks up its children; they are stored as keyed tags, so
            // recycled views skip findViewById.
            if (v == null) {

                v = inflater.inflate(R.layout.home_grid_item, viewGroup, false);

                // The keys are resource ids, which setTag(int, Object) requires; any other int key
                // throws IllegalArgumentException.
                v.setTag(R.id.imgMenuIcon, v.findViewById(R.id.imgMenuIcon));

                v.setTag(R.id.lblMenuText, v.findViewById(R.id.lblMenuText));

            }


            picture = (ImageView) v.getTag(R.id.imgMenuIcon);

            name = (TextView) v.getTag(R.id.lblMenuText);


            Item item = (Item) getItem(i);


            picture.setImageResource(item.drawableId);

            name.setText(item.name);


            return v;

        }

    }

    /**
     * Shares a plain-text message holding the app's store page address, built from this package
     * name, through a chooser where the user picks the target app.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        String sAppPath = "http://play.google.com/store/apps/details?id=" + getActivity().getPackageName().toString();
        debug("sAppPath --> " + sAppPath);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, sAppPath);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }


    /**
     * Renders the given list of entries; it keeps the passed list itself rather than a copy.
     */
    public class RecylerAdapter extends RecyclerView.Adapter<RecylerAdapter.ViewHolder> {
        private List<Item> mDataset;

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView lblMenuText;
            ImageView imgMenuIcon;

            /**
             * Looks up both child views once, when the holder is created, so binding only sets
             * text and icon.
             */
            public ViewHolder(View v) {
                super(v);
                lblMenuText = (TextView) v.findViewById(R.id.lblMenuText);
                imgMenuIcon=(ImageView) v.findViewById(R.id.imgMenuIcon);
            }
        }

        // Provide a suitable constructor (depends on the kind of dataset)
        public RecylerAdapter(List<Item> items) {
            mDataset = items;
        }

        // Create new views (invoked by the layout manager)
        @Override
        public RecylerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.home_recyler_item, parent, false);
            return new ViewHolder(v);
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            Item item=mDataset.get(position);
            // Both fields are set on every bind because a recycled holder still shows its previous
            // entry.
            holder.lblMenuText.setText(item.name);
            holder.imgMenuIcon.setImageResource(item.drawableId);
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }
}
