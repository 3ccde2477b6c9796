/*
 * Shows one picture: IMAGE_INDEX (zero-based) of the whole gallery, or of the favorites when
 * IS_SHOWING_FAVORITES is "TRUE". Previous and next wrap around, the favorite button adds the
 * picture to tblFavorites or removes it, and a tap on the picture shows it full screen.
 */
package com.meltaro.modernwindowgallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltaro.modernwindowgallery.storage.DBConnection;
import com.meltaro.modernwindowgallery.utility.DBUtil;

import java.util.ArrayList;

public class ViewFragment extends AppFragment implements View.OnClickListener {
    View rootView;
    private TextView lblImageCount;
    private ImageView imgPicture;
    private Button btnFavorite;
    /**
     * Resource ids to step through, read once in onCreateView, so favorite changes made on this
     * screen alter only the button and not the list.
     */
    ArrayList<Integer> arrLstImages;
    /**
     * Zero-based; onClick keeps it between 0 and the list size minus 1.
     */
    int currentImgIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_view, container, false);

        Bundle bundle = getArguments();
        // A missing key or any value other than "TRUE" shows the whole gallery.
        if (bundle.containsKey("IS_SHOWING_FAVORITES") && bundle.getString("IS_SHOWING_FAVORITES").equals("TRUE")) {
            arrLstImages = DBUtil.getFavoriteImagesIdentifiers(getActivity());
        } else {
            arrLstImages = DBUtil.getImagesIdentifiers(getActivity());
        }
        currentImgIndex = bundle.getInt("IMAGE_INDEX");
        // A favorites grid opened before a favorite was removed can offer a picture that is gone.
        if (currentImgIndex >= arrLstImages.size()) {
            getFragmentManager().popBackStack();
            // Returning before the listeners are set means onClick never runs with an empty or too
            // short list.
            return rootView;
        }

        lblImageCount = (TextView) rootView.findViewById(R.id.lblImageCount);
        imgPicture = (ImageView) rootView.findViewById(R.id.imgPicture);
        btnFavorite = (Button) rootView.findViewById(R.id.btnFavorite);
        imgPicture.setOnClickListener(this);
        btnFavorite.setOnClickListener(this);
        rootView.findViewById(R.id.btnPrev).setOnClickListener(this);
        rootView.findViewById(R.id.btnNext).setOnClickListener(this);

        showImage();
        return rootView;
    }

    /**
     * The entry name, such as window_3, is the key stored in tblFavorites.
     */
    private String getImageName() {
        return getResources().getResourceEntryName(arrLstImages.get(currentImgIndex));
    }

    /**
     * Re-reads the favorite state from the database each time, so after toggleFavorite the button
     * shows what was actually stored.
     */
    private void showImage() {
        imgPicture.setImageResource(arrLstImages.get(currentImgIndex));
        // One-based: index 0 of 6 reads "1 of 6".
        lblImageCount.setText((currentImgIndex + 1) + " of " + arrLstImages.size());

        DBConnection db = new DBConnection(getActivity());
        db.open();
        btnFavorite.setText(db.isFavorite(getImageName()) ? "Remove from favorites" : "Add to favorites");
        db.close();
    }

    /**
     * Only flips the stored state; onClick then calls showImage to refresh the button.
     */
    private void toggleFavorite() {
        String imageName = getImageName();
        DBConnection db = new DBConnection(getActivity());
        db.open();
        if (db.isFavorite(imageName)) {
            db.removeFavorite(imageName);
        } else {
            db.addFavorite(imageName);
        }
        db.close();
    }

    @Override
    public void onClick(View v) {
        int totalImages = arrLstImages.size();
        switch (v.getId()) {
            case R.id.btnPrev:
                // Adding totalImages first keeps the operand non-negative, since Java's % keeps a
                // negative sign: from index 0 of 6, (0 + 6 - 1) % 6 = 5, the last picture.
                currentImgIndex = (currentImgIndex + totalImages - 1) % totalImages;
                break;
            case R.id.btnNext:
                // From index 5 of 6, (5 + 1) % 6 = 0 wraps to the first picture.
                currentImgIndex = (currentImgIndex + 1) % totalImages;
                break;
            case R.id.btnFavorite:
                toggleFavorite();
                break;
            case R.id.imgPicture:
                new FullscreenImageDialog(arrLstImages.get(currentImgIndex)).show(getFragmentManager(), "Fullscreen");
                // Skips showImage, since opening the full-screen dialog changes neither the index
                // nor the favorite state.
                return;
        }
        showImage();
    }
}
