/*
 * Shows a list of related apps, building it from Play Store pages for the package names listed in
 * the "related_apps.txt" asset. onCreateView sets up the RecyclerView and the browse button, then
 * readFromAssets splits the asset into package names and starts GetDetailsTask. The task fetches
 * and scrapes one store page per package off the main thread, then hands the collected StoreItems
 * to setAdapter on the main thread. setAdapter binds them through RecylerAdapter, hides the
 * progress view and opens the store page of whichever row is tapped. The shared imageLoader is set
 * up in onCreateView before any row is bound, because onBindViewHolder loads each row's cover
 * image through it.
 */
package com.meltaro.modernwindowgallery;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.meltaro.modernwindowgallery.classes.VerticalSpaceItemDecoration;
import com.meltaro.modernwindowgallery.utility.FileUtil;
import com.meltaro.modernwindowgallery.utility.L;
import com.meltaro.modernwindowgallery.utility.Validator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RelatedAppsFragment extends AppFragment {
    View rootView;
    Button btnBrowseOtherApps;

    private RecyclerView mRecyclerView;
    private RecylerAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private Context mContext;
    /**
     * Initialised in onCreateView and then used by the inner adapter for every bound row, so it
     * must be ready before setAdapter runs.
     */
    ImageLoader imageLoader;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_related_apps, container, false);
        setHasOptionsMenu(true);

        mContext = getActivity();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.my_recycler_view);

        // use a linear layout manager
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(8));

        btnBrowseOtherApps = (Button)rootView.findViewById(R.id.btnBrowseOtherApps);
        btnBrowseOtherApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAllApps();
            }
        });
        // Starts the background fetch last, once mRecyclerView exists, because the task's result
        // is delivered into it through setAdapter.
        readFromAssets();

        return rootView;
    }

    /**
     * Opens the developer's app listing, trying the market scheme first and falling back to the
     * web address.
     */
    protected void showAllApps() {
        String urlApp = "market://dev?id=White+Clouds";
        String urlWeb = "https://play.google.com/store/apps/developer?id=White+Clouds";

        // If no installed app handles the market scheme, startActivity throws
        // ActivityNotFoundException and the catch opens the same listing in a browser.
        try {
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(urlApp));
            setFlags(i);
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(urlWeb));
            setFlags(i);
            startActivity(i);
        }
    }

    public void setFlags(Intent i){
        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
    }

    private void readFromAssets(){
        // An empty or missing asset skips the fetch entirely, so the list stays empty and the
        // progress view is never hidden.
        String fileContent = FileUtil.getAssetData("related_apps.txt", getActivity());
        if (!Validator.isEmpty(fileContent)){

            // Only CRLF line endings split the names; for example "a.b\r\nc.d" gives two packages,
            // while a file using plain "\n" stays one string. Trailing empty entries are dropped
            // by split.
            String packages [] = fileContent.split("\r\n");

            GetDetailsTask getDetailsTask = new GetDetailsTask(packages);
            getDetailsTask.execute();
        }

    }

    /**
     * Blocking network call, so it must only run off the main thread, as it does from
     * doInBackground. On any exception it returns an item whose fields are still unset.
     */
    private StoreItem getPlayStoreDetails(String package_i) {
        StoreItem storeItem = new StoreItem();

        OkHttpClient client = new OkHttpClient();
        // The device's language is sent as hl so the scraped title is in that language.
        String formedString = String.format("https://play.google.com/store/apps/details?id=%s&hl=%s",
                package_i, Locale.getDefault().getLanguage());
        L.debug("formedString => " + formedString);

        try {

            URL playStoreURL = new URL(formedString);

            Request request = new Request.Builder().url(playStoreURL).build();

            // execute() runs the request synchronously on the calling thread.
            String content = client.newCall(request).execute().body().string();

            Pattern p = Pattern.compile("<head>.*?<title id=\"main-title\">(.*?)</title>.*?</head>",
                    Pattern.DOTALL);
            Matcher m = p.matcher(content);
            String title = "";
            // If the pattern matches more than once, the last match wins.
            while (m.find()) {
                title = m.group(1);
            }
            L.debug(title);

            // Keeps only the text before the first hyphen, for example "Foo - Bar" becomes "Foo "
            // with its trailing space.
            if (!Validator.isEmpty(title) && title.contains("-")) {
                title = title.substring(0, title.indexOf("-"));
            }

            Pattern p_img = Pattern.compile("<div class=\"cover-container\">(.*?)</div>",
                    Pattern.DOTALL);
            Matcher m_img = p_img.matcher(content);
            String cover_image = "";
            // Each cover-container div overwrites cover_image with the last src inside it, so the
            // last container decides the result, and a container without any src resets it to "".
            while (m_img.find()) {
                String cover_container = m_img.group(1);

                Pattern img_p = Pattern.compile("src=\"(.*?)\"",
                        Pattern.DOTALL);
                Matcher img_m = img_p.matcher(cover_container);
                String c_img = "";
                while (img_m.find()) {
                    c_img = img_m.group(1);
                }

                cover_image = c_img;
            }
            L.debug(cover_image);
            // The scheme is prefixed to whatever src was found, including an empty one.
            cover_image = "http://"+cover_image;

            storeItem.setName(title);
            storeItem.setImage(cover_image);
            storeItem.setPackage(package_i);

            return storeItem;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return storeItem;
    }

    /**
     * Runs every package fetch in sequence on a background thread and delivers the whole list at
     * once.
     */
    class GetDetailsTask extends AsyncTask<Void, Void, ArrayList<StoreItem>>{

        String[] packages;

        public GetDetailsTask(String[] packages) {
            this.packages = packages;
        }

        @Override
        protected ArrayList<StoreItem> doInBackground(Void... voids) {
            ArrayList<StoreItem> items = new ArrayList<>();

            // One StoreItem is added per package even when its fetch failed, so the list keeps the
            // asset's order and length.
            for (int pk_i=0;pk_i<packages.length;pk_i++){
                String package_i = packages[pk_i];

                StoreItem storeItem = getPlayStoreDetails(package_i);
                L.debug("name => "+storeItem.getName());
                items.add(storeItem);
            }

            return items;

        }

        /**
         * Called on the main thread, which is why it can touch views through setAdapter.
         */
        @Override
        protected void onPostExecute(ArrayList<StoreItem> items) {
            setAdapter(items);
        }
    }

    /**
     * Replaces any previous adapter with a new one over the given items, then hides the loading
     * indicator.
     */
    public void setAdapter(ArrayList<StoreItem> items){
        mAdapter = new RecylerAdapter(items);
        mRecyclerView.setAdapter(mAdapter);

        mAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(StoreItem item) {
                openPlaystoreApp(item.getPackage());
            }
        });

        rootView.findViewById(R.id.prgLoading).setVisibility(View.GONE);
    }

    /**
     * Same fallback as showAllApps: market scheme first, web page if no app can handle it.
     */
    private void openPlaystoreApp(String package_name) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
        }
    }
    /**
     * Binds StoreItems to rows, showing each name and cover image and forwarding row taps to the
     * listener.
     */
    public class RecylerAdapter extends RecyclerView.Adapter<RecylerAdapter.ViewHolder> {

        private List<StoreItem> mDataset;


        public class ViewHolder extends RecyclerView.ViewHolder {
            LinearLayout lytMenuItem;
            public TextView lblMenuText;
            ImageView imgMenuIcon;
            public ViewHolder(View v) {
                super(v);

                lytMenuItem = (LinearLayout) v.findViewById(R.id.lytMenuItem);
                lblMenuText = (TextView) v.findViewById(R.id.lblMenuText);
                imgMenuIcon = (ImageView) v.findViewById(R.id.imgMenuIcon);

            }
        }

        /**
         * Keeps the given list itself rather than a copy, so the item count follows that list.
         */
        public RecylerAdapter(List<StoreItem> items) {
            mDataset = items;
        }

        private OnItemClickListener listener;
        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }
        public OnItemClickListener getListener() {
            return listener;
        }

        @Override
        public RecylerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.related_recyler_item, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final StoreItem item = mDataset.get(position);
            holder.lblMenuText.setText(item.getName());

            // The image URL built by getPlayStoreDetails is loaded asynchronously into the row's
            // icon view.
            imageLoader.displayImage(item.getImage(), holder.imgMenuIcon);

            // A new click listener is set on every bind so a recycled row always reports the item
            // it currently shows.
            holder.lytMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps before setListener is called are ignored.
                    if(listener != null)
                        listener.onItemClick(item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mDataset.size();
        }
    }

    /**
     * Holds one app's scraped name, cover image URL and package name; fields stay null until set.
     */
    class StoreItem{

        String name;
        String image;
        String pkg;

        public StoreItem(String name, String image) {
            this.name = name;
            this.image = image;
        }

        public StoreItem() {
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getPackage() {
            return pkg;
        }

        public void setPackage(String pkg) {
            this.pkg = pkg;
        }
    }

    /**
     * Receives the StoreItem of the tapped row.
     */
    public interface OnItemClickListener{
        public void onItemClick(StoreItem item);
    }

    private class Item{

        final String name;
        final int drawableId;

        Item(String name, int drawableId) {
            this.name = name;
            this.drawableId = drawableId;
        }
    }
}
