/*
 * Runs an endless slideshow of drawable images, either all pictures or only favorites depending on
 * the fragment arguments. A ViewFlipper holds exactly three ImageViews, and after each slide
 * animation ends changeViewImages reloads the shown view and its two neighbours with the current,
 * next and previous images. That lets three views cycle forever in either direction over any
 * number of images. currentImgIndex, the three slide views and the animation listeners are shared
 * state between onCreateView, the navigation methods and the play/pause control. goBack returns to
 * the grid with the same favorites choice.
 */
package com.meltaro.modernwindowgallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.meltaro.modernwindowgallery.utility.DBUtil;

import java.util.ArrayList;

public class SlideshowFragment extends AppFragment implements View.OnClickListener{
    View rootView;

    private TextView lblShowingImg;
    private ViewFlipper mViewFlipper;
    private Context mContext;

    private ImageView imgCurrent,imgNext,imgPrev;
    ImageView imgPlayPause;
    private ImageView imgSlide1, imgSlide2, imgSlide3;
    /**
     * Set from the IS_SHOWING_FAVORITES argument and passed back to the grid in goBack.
     */
    private boolean isShowingFavorites = false;

    private Animation.AnimationListener mNextAnimationListener;
    private Animation.AnimationListener mPrevAnimationListener;
    /**
     * Drawable resource ids, decoded by position in changeViewImages.
     */
    ArrayList<Integer> arrLstImages;

    int	totalImages = 0;
    /**
     * Index into arrLstImages of the image in the visible view.
     */
    int currentImgIndex = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_slideshow, container, false);

        // Only the exact string "TRUE" selects favorites; a missing argument or any other value
        // shows all images.
        isShowingFavorites = false;
        Bundle bundle = getArguments();
        if (null != bundle) {
            if (bundle.containsKey("IS_SHOWING_FAVORITES")
                    && bundle.getString("IS_SHOWING_FAVORITES").equals("TRUE")) {
                isShowingFavorites = true;
            }
        }

        if (!isShowingFavorites)
            arrLstImages = DBUtil.getImagesIdentifiers(getActivity());
        else
            arrLstImages = DBUtil.getFavoriteImagesIdentifiers(getActivity());


        mContext = getActivity();
        // Starts at -1 so the first changeViewImages("next") call raises it to 0, the first image.
        currentImgIndex = -1;
        totalImages = arrLstImages.size();

        lblShowingImg = (TextView)rootView.findViewById(R.id.lblShowingImg);

        imgSlide1 = new ImageView(getActivity());
        imgSlide2 = new ImageView(getActivity());
        imgSlide3 = new ImageView(getActivity());

        mViewFlipper = (ViewFlipper)rootView.findViewById(R.id.view_flipper);

        // After this the flipper holds only the three slide views, which changeViewImages relies
        // on when it matches the current view.
        mViewFlipper.removeAllViews();
        mViewFlipper.addView(imgSlide1);
        mViewFlipper.addView(imgSlide2);
        mViewFlipper.addView(imgSlide3);

        // Fires when a forward slide finishes, so the index is advanced only after the new view is
        // on screen.
        mNextAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                changeViewImages("next");
            }
        };

        // Backward counterpart used by moveToPrevoius, stepping the index down when the slide
        // ends.
        mPrevAnimationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                changeViewImages("prev");
            }
        };

        // Fills all three views before the flipper starts, with the first image shown.
        changeViewImages("next");

        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
        // The listener sits on the in-animation, so the reload happens once per flip.
        mViewFlipper.getInAnimation().setAnimationListener(mNextAnimationListener);

        // Auto-advance every 4000 ms; setAutoStart begins flipping once the flipper is attached to
        // the window.
        mViewFlipper.setFlipInterval(4000);
        mViewFlipper.setAutoStart(true);

        imgPlayPause = (ImageView)rootView.findViewById(R.id.imgPlayPause);
        imgPlayPause.setOnClickListener(this);
        imgPlayPause.setTag("Pause");

        return rootView;
    }

    public void changeViewImages(String sNavMode){
        // The favorites can be emptied after their grid was opened; with no picture there is
        // nothing to show.
        if (totalImages == 0) {
            return;
        }
        // Whichever view the flipper now shows becomes the current one; the other two are filled
        // as its neighbours in flip order.
        View currView = mViewFlipper.getCurrentView();
        int nextImgIndex, prevImgIndex;

        if (sNavMode.equals("next")){
            currentImgIndex ++;
        }else if (sNavMode.equals("prev")){
            currentImgIndex --;
        }

        // Both checks wrap the index; for example with 5 images, "next" from 4 gives 5, which
        // becomes 0, and "prev" from 0 gives -1, which becomes 4.
        if (currentImgIndex < 0){
            currentImgIndex = totalImages - 1;
        }

        if (currentImgIndex >= totalImages){
            currentImgIndex = 0;
        }

        // With one image, prev, current and next are all 0, and the same picture is decoded into
        // all three views.
        prevImgIndex = currentImgIndex - 1;
        if (prevImgIndex < 0){
            prevImgIndex = totalImages -1;
        }

        nextImgIndex = currentImgIndex + 1;
        if (nextImgIndex >= totalImages){
            nextImgIndex = 0;
        }

        Log.i("", "currentImgIndex => "+currentImgIndex+", nextImgIndex => "+nextImgIndex+", prevImgIndex => "+prevImgIndex);

        // The flipper steps slide1, slide2, slide3 and back, so the view after the current one
        // gets the next image and the view before it the previous image.
        if (currView == imgSlide1){
            imgCurrent = imgSlide1;
            imgNext = imgSlide2;
            imgPrev = imgSlide3;
        }else if (currView == imgSlide2){
            imgCurrent = imgSlide2;
            imgNext = imgSlide3;
            imgPrev = imgSlide1;
        }else if (currView == imgSlide3){
            imgCurrent = imgSlide3;
            imgNext = imgSlide1;
            imgPrev = imgSlide2;
        }

        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 1;
        o.inDither = false;
        o.inPurgeable = true;

        // Three bitmaps are decoded from resources on every flip.
        Bitmap bmpCurr = BitmapFactory.decodeResource(getResources(),arrLstImages.get(currentImgIndex),o);
        Bitmap bmpNext = BitmapFactory.decodeResource(getResources(),arrLstImages.get(nextImgIndex),o);
        Bitmap bmpPrev = BitmapFactory.decodeResource(getResources(),arrLstImages.get(prevImgIndex),o);

        imgCurrent.setImageBitmap(bmpCurr);
        imgNext.setImageBitmap(bmpNext);
        imgPrev.setImageBitmap(bmpPrev);

        // Shown one-based, for example index 0 of 5 reads "Showing 1 of 5".
        lblShowingImg.setText("Showing "+(currentImgIndex+1)+" of "+totalImages);
    }

    /**
     * Swaps in right-side animations and the previous listener before stepping back, so the end
     * callback lowers the index.
     */
    public void moveToPrevoius(){
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.right_out));
        mViewFlipper.getInAnimation().setAnimationListener(mPrevAnimationListener);

        mViewFlipper.showPrevious();
    }

    /**
     * Restores the left-side animations and the next listener so later flips advance the index
     * again.
     */
    public void moveToNext(){
        mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_in));
        mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(mContext, R.anim.left_out));
        mViewFlipper.getInAnimation().setAnimationListener(mNextAnimationListener);

        mViewFlipper.showNext();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgPlayPause){
            // The tag tracks state: "Pause" means the slideshow is running and the tap stops it;
            // "Resume" means it is stopped and the tap restarts it at the 4000 ms interval.
            if (v.getTag().equals("Pause")){
                //stop slideshow
                mViewFlipper.stopFlipping();
                imgPlayPause.setTag("Resume");
                imgPlayPause.setImageResource(R.drawable.play);
            }else if (v.getTag().equals("Resume")) {
                //resume/start slideshow
                mViewFlipper.setFlipInterval(4000);
                mViewFlipper.startFlipping();
                imgPlayPause.setTag("Pause");
                imgPlayPause.setImageResource(R.drawable.pause);
            }else if (v.getTag().equals("Resume")){
            }
        }
    }

    /**
     * Returns to the grid, passing the same favorites flag so it reopens on the same set of
     * images.
     */
    @Override
    public  void  goBack(){
        GridFragment gridFragment = new GridFragment();
        Bundle bundle = new Bundle();
        if(isShowingFavorites)
            bundle.putString("IS_SHOWING_FAVORITES", "TRUE");
        gridFragment.setArguments(bundle);

        showFragment(gridFragment);
    }

}
