/*
 * Shows a grid of image thumbnails: either every gallery image, or only favorites when the
 * "IS_SHOWING_FAVORITES" argument equals "TRUE". onCreateView starts a worker thread that reads
 * the argument and loads resource identifiers through DBUtil. It then posts initLayouts to
 * mHandler, so the views and adapter are set up on the thread that owns the handler. ImageAdapter
 * decodes each thumbnail with decodeFile as rows bind. A tap, the slideshow menu item or the "go
 * to" dialog opens another fragment carrying the same favorites flag, plus a zero-based image
 * index where needed.
 */
package com.meltaro.modernwindowgallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaro.modernwindowgallery.dialogs.AppAlert;
import com.meltaro.modernwindowgallery.utility.DBUtil;
import com.meltaro.modernwindowgallery.utility.L;
import com.meltaro.modernwindowgallery.utility.Validator;

import java.util.ArrayList;
import java.util.List;

public class GridFragment extends AppFragment {
    View rootView;
    private GridView grdGallery;
    private TextView lblScreenTitle;
    /**
     * Reset in onCreateView and set to true only on the worker thread. Taps and menu actions read
     * it again, so the flag passed on matches the list being shown.
     */
    private boolean isShowingFavorites = false;
    private Thread loadingThread;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; initLayouts relies on this to touch views.
     */
    final Handler mHandler = new Handler();
    private ArrayList<Integer> arrlstImages;
    /**
     * Stays 0 until the worker thread finishes, so the "go to" range check rejects every number
     * entered before loading completes.
     */
    private int iTotalImages = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_grid, container, false);
        isShowingFavorites = false;
        setHasOptionsMenu(true);

        // The loading indicator stays up until initLayouts calls hideLoading.
        showLoading("Loading gallery. Please wait");
        loadingThread = new Thread() {
            @Override
            public void run() {

                Bundle bundle = getArguments();
                // Only the exact string "TRUE" switches to favorites; a missing bundle or key
                // keeps the full gallery.
                if (bundle != null && bundle.containsKey("IS_SHOWING_FAVORITES") && bundle.getString("IS_SHOWING_FAVORITES").equals("TRUE")) {
                    isShowingFavorites = true;
                }

                arrlstImages = new ArrayList<Integer>();
                if (!isShowingFavorites) {
                    arrlstImages = DBUtil.getImagesIdentifiers(getActivity());
                } else {
                    arrlstImages = DBUtil.getFavoriteImagesIdentifiers(getActivity());
                }
                // Must be set before the post below, because initLayouts builds the adapter from
                // arrlstImages and the "go to" dialog checks against this count.
                iTotalImages = arrlstImages.size();

                try {
                    // An interruption during the short pause is swallowed, and the post still
                    // happens.
                    Thread.sleep(100);
                } catch (Exception ex) {
                }

                // dismiss the progress dialog
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the handler's thread because it finds views and sets the
                        // adapter, which the worker thread must not do. A fragment left or
                        // recreated meanwhile has no activity any more and skips it.
                        if (getActivity() != null) {
                            initLayouts();
                        }
                    }
                });
            }
        };
        loadingThread.start();
        return rootView;
    }

    private void initLayouts() {
        L.log("Initialize Layouts...");

        grdGallery = (GridView) (rootView.findViewById(R.id.grdGallery));
        lblScreenTitle = (TextView) (rootView.findViewById(R.id.lblScreenTitle));
        if (isShowingFavorites) {
            lblScreenTitle.setText(R.string.title_favorites);
        }
        // The adapter keeps this same list object, so its count equals iTotalImages.
        ImageAdapter adapter = new ImageAdapter(getActivity(), R.layout.list_item_gallery_grid, arrlstImages);
        grdGallery.setAdapter(adapter);
        hideLoading();
        try {
            // Posting this runnable was the worker's last action, so clearing the field mainly
            // drops the reference to a finished thread; any failure here is ignored.
            if (loadingThread != null) {
                loadingThread.interrupt();
                loadingThread = null;
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Decodes a drawable resource as a reduced bitmap in two passes. The first pass reads only the
     * size, then inSampleSize becomes the largest power of two that keeps both sides at 70 pixels
     * or more. For 600x400, scale 2 gives 300x200 and 4 gives 150x100; the next halving gives
     * 75x50, and 50 is below 70. So scale stays 4 and the result is about 150x100. Returns null if
     * decoding throws.
     */
    private Bitmap decodeFile(int resourceId) {
        Bitmap b = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the call below returns no bitmap and fills only
            // outWidth and outHeight.
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeResource(getResources(), resourceId, o);

            int Hight = 70;
            int Width = 70;
            int scale = 1;
            // Both sides must still be at least 70 after one more halving; an image already
            // smaller than that keeps scale 1.
            while (o.outWidth / scale / 2 >= Width && o.outHeight / scale / 2 >= Hight) {
                scale *= 2;
            }

            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize = scale;
            b = BitmapFactory.decodeResource(getResources(), resourceId, o2);


        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Supplies one thumbnail row per identifier in data; positions index that list and are passed
     * on unchanged as IMAGE_INDEX.
     */
    class ImageAdapter extends BaseAdapter {
        int layoutResourceId;
        ArrayList<Integer> data = null;
        Context context;
        LayoutInflater inflater;

        /**
         * The context must be an Activity and objects an ArrayList, since both are cast here and a
         * wrong type throws ClassCastException.
         */
        public ImageAdapter(Context context, int layoutResourceId, List<Integer> objects) {
            this.layoutResourceId = layoutResourceId;
            this.context = context;
            data = (ArrayList<Integer>) objects;
            this.inflater = ((Activity) context).getLayoutInflater();
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row = convertView;
            final ImageHolder holder;
            // Only a newly inflated row looks up its ImageView; recycled rows reuse the holder
            // stored in the tag.
            if (row == null) {
                row = inflater.inflate(layoutResourceId, parent, false);
                holder = new ImageHolder();
                holder.imgGalleryImage = (ImageView) row.findViewById(R.id.imgGalleryImage);
                row.setTag(holder);
            } else {
                holder = (ImageHolder) row.getTag();
            }

            // Decoding happens on every bind, including each rebinding of a recycled row, on the
            // calling thread.
            holder.imgGalleryImage.setImageBitmap(decodeFile(data.get(position).intValue()));
            // The new listener replaces any earlier one on a recycled row, so a tap opens the
            // position the row currently shows.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewFragment viewFragment = new ViewFragment();
                    Bundle bundle = new Bundle();
                    if (isShowingFavorites) {
                        bundle.putString("IS_SHOWING_FAVORITES", "TRUE");
                    }
                    bundle.putInt("IMAGE_INDEX", position);
                    viewFragment.setArguments(bundle);
                    showFragment(viewFragment);
                }
            });
            return row;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns no item; getView reads identifiers straight from data instead.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }
    }

    /**
     * Caches the row's ImageView in the row tag, so findViewById runs once per inflated row.
     */
    static class ImageHolder {
        ImageView imgGalleryImage;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the activity's menu inflater instead of the one passed in; either way menu_gallery
        // is inflated into this menu.
        getActivity().getMenuInflater().inflate(R.menu.menu_gallery, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnSlideshow:
                SlideshowFragment slideFrg = new SlideshowFragment();
                Bundle args = new Bundle();
                if (isShowingFavorites) {
                    args.putString("IS_SHOWING_FAVORITES", "TRUE");
                }
                slideFrg.setArguments(args);
                showFragment(slideFrg);
                break;
            case R.id.mnGoto:


                // The callback receives the typed text; an empty entry, or a number outside 1 to
                // iTotalImages, only shows a toast.
                new AppAlert(getActivity(), "Enter the picture number to go", "Numeric") {

                    @Override
                    public void okClickListener(String str) {
                        if (Validator.isEmpty(str)) {
                            GridFragment.this.toast(R.string.enter_pic_num);
                            return;
                        }
                        int pic_num = Validator.convertToInt(str);
                        if (pic_num >= 1 && pic_num <= iTotalImages) {
                            ViewFragment viewFragment = new ViewFragment();
                            Bundle bundle = new Bundle();
                            if (isShowingFavorites) {
                                bundle.putString("IS_SHOWING_FAVORITES", "TRUE");
                            }
                            // Turns the one-based number users type into the zero-based index
                            // ViewFragment expects: entering 5 sends IMAGE_INDEX 4.
                            bundle.putInt("IMAGE_INDEX", Validator.convertToInt(str) - 1);
                            viewFragment.setArguments(bundle);
                            showFragment(viewFragment);
                        } else {
                            GridFragment.this.toast(R.string.enter_vld_pic_num);
                            return;
                        }
                    }
                };

                break;
            case R.id.mnHelp:
                showHelp();
                break;
        }
        // Returns true for every item, including ids not handled above, so every selection is
        // reported as consumed.
        return true;

    }
}
