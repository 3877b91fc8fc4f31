/*
 * Binds a list of media files to RecyclerView rows that show a thumbnail, title and duration, plus
 * a watched-percentage bar when a resume position is saved, and supports selecting several files.
 * List entries that are RecyclerView instances become unbound ad rows; all others are cast to
 * MediaFile. A long press toggles a file's selection and switches the adapter into multi-selection
 * mode. In that mode an ordinary tap replays a long press instead of opening the file; getSelected
 * collects the selected files, and deselectAll clears them and leaves the mode. A tap may first
 * show an interstitial from the network named by the first entry of My_App.t2s_downloader_data,
 * and its close callback then performs the recorded tap.
 */
package com.alrilio.allformatvideosuport.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrilio.allformatvideosuport.My_guide.My_App;
import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.helperClasses.FileDataHelper;
import com.alrilio.allformatvideosuport.utils.AppPreferences;
import com.alrilio.allformatvideosuport.view_controllers.ListItemClickListener;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

/**
 * Each click stores its file in clickedVideoFile and its row in parentView, because the ad
 * callbacks replay the click after the interstitial closes; one adapter-wide copy means the last
 * bound row or last click wins.
 */
public class VideosListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final String TAG = "VideosListRecycler";
    /**
     * Read only by the ad callbacks and the tap fallbacks through each holder's own field. Each
     * MyViewHolder declares a parentView field of the same name that hides this one inside the
     * holder, so tap handlers copy the row here explicitly.
     */
    View parentView;
    ArrayList<Object> moviesList;
    /**
     * Turned on by any long press and turned off within this adapter only by deselectAll. While it
     * is on, taps toggle selection instead of reporting an item click.
     */
    public boolean isMultiSelectionMode = false;
    private final int ITEM_TYPE_DATA = 0;
    private final int ITEM_TYPE_AD = 1;
    private final int AD_POSITION = 6;
    private final int AD_POSITION_EVERY_COUNT = 7;

    private Context mContext;
    private ListItemClickListener listItemClickListener;
    private InterstitialAd interstitialAd;
    public com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    View clickedView;
    MediaFile clickedVideoFile;

    public VideosListRecyclerAdapter(Context mContext, ArrayList<Object> moviesList, ListItemClickListener listItemClickListener) {
        this.moviesList = moviesList;
        this.mContext = mContext;
        this.listItemClickListener = listItemClickListener;
    }

    // admob
    private void requestNewInterstitial() {
        // Starts an AdMob load on the current mInterstitialAd, which admob_inter creates before
        // its first call here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    private static final String FB_NATIVE_AD_ID = "YOUR_FB_NATIVE_AD_ID";

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Runs for every holder created, ad rows included. Each creation therefore discards the
        // current interstitial and loads a new one for the configured network.
        if (My_App.t2s_downloader_data != null && My_App.t2s_downloader_data.size() > 0) {
            if (My_App.t2s_downloader_data.get(0).check_ad_vidlist_adapter.equals("admob")) {
                admob_inter();

            }
            if (My_App.t2s_downloader_data.get(0).check_ad_vidlist_adapter.equals("fb")) {
                loadfbinter();

            }
        }


        // Ad rows get the banner layout and a holder that is never bound; all other rows get a
        // video row.
        if (viewType == ITEM_TYPE_AD) {
            View view_ad = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_row, parent, false);
            return new NativeAdViewHolder(view_ad);
        } else {
            View view_video = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_list_item, parent, false);
            return new MyViewHolder(view_video);
        }
    }

    public void loadfbinter() {
        // The instance this one replaces is destroyed, so its listener no longer holds this adapter.
        if (interstitialAd != null)
            interstitialAd.destroy();
        interstitialAd = new InterstitialAd(mContext, My_App.t2s_downloader_data.get(0).fb_inter1);

        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // Replays the recorded tap. In multi-selection mode, a long click on the
                    // stored row toggles that file; otherwise the file's own index, not its
                    // adapter position, is reported.
                    if (isMultiSelectionMode) {
                        parentView.performLongClick();
                    } else {
                        listItemClickListener.onItemClicked(clickedVideoFile.getFileIndex(), clickedView);
                    }

                    // Reloads so that a later tap can show an ad again.
                    interstitialAd.loadAd();

                }

                @Override
                public void onError(Ad ad, AdError adError) {
                }

                @Override
                public void onAdLoaded(Ad ad) {

                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });
            // First load; until it finishes, taps skip the ad and act at once.
            interstitialAd.loadAd();
        } catch (Exception ex) {

        }
    }

    /**
     * Construction, config lookup and listener setup share one try, so any failure among them is
     * swallowed and no ad appears.
     */
    private void admob_inter() {
        try {
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId(My_App.t2s_downloader_data.get(0).admob_interid);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    // Same replay as the Facebook dismiss callback, followed by a fresh AdMob
                    // request.
                    if (isMultiSelectionMode) {
                        parentView.performLongClick();
                    } else {
                        listItemClickListener.onItemClicked(clickedVideoFile.getFileIndex(), clickedView);
                    }

                    requestNewInterstitial();


                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);

                }
            });
            requestNewInterstitial();
        } catch (Exception ex) {

        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Ad holders are skipped, so only data entries are cast to MediaFile.
        if (holder instanceof MyViewHolder) {

            MyViewHolder vh = (MyViewHolder) holder;
            MediaFile f = (MediaFile) moviesList.get(position);

            vh.setData(position, f);
        }
    }


    @Override
    public int getItemCount() {
        return moviesList == null ? 0 : moviesList.size();
    }

    /**
     * @return returns only the selected VideoFiles to the caller.
     */
    public ArrayList<MediaFile> getSelected() {
        // Ad entries are filtered out by the type check. Selected files come back in list order,
        // and the result is empty when nothing is selected.
        ArrayList<MediaFile> selectedVideos = new ArrayList<>();
        for (int i = 0; i < moviesList.size(); i++) {
            if (moviesList.get(i) instanceof MediaFile) {
                if (((MediaFile) moviesList.get(i)).isSelected()) {
                    selectedVideos.add(((MediaFile) moviesList.get(i)));
                }
            }

        }
        return selectedVideos;
    }

    /**
     * Deselects all of the selected Video files
     */
    public void deselectAll() {
        for (int i = 0; i < moviesList.size(); i++) {
            if (moviesList.get(i) instanceof MediaFile) {
                if (((MediaFile) moviesList.get(i)).isSelected()) {
                    ((MediaFile) moviesList.get(i)).setSelected(false);
                }
            }

        }
        isMultiSelectionMode = false;
        // A full refresh is needed because row colours are drawn in setData; clearing the flags
        // alone would leave rows grey.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry that is itself a RecyclerView marks an ad slot; anything else is treated as a
        // file.
        if (moviesList.get(position) instanceof RecyclerView) {
            return ITEM_TYPE_AD;
        }

        return ITEM_TYPE_DATA;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView progressPercentTv, txtTitle, txtduration;
        ImageView thumbImage;
        View progressView, parentView;
        SeekBar progressBar;
        ImageView videoOptions;

        public MyViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            progressPercentTv = itemView.findViewById(R.id.progress_percent);
            txtduration = itemView.findViewById(R.id.txtduration);
            thumbImage = itemView.findViewById(R.id.imgIcon);
            progressBar = itemView.findViewById(R.id.progress_seekbar);
            // The bar only displays saved progress, so it is disabled against dragging.
            progressBar.setEnabled(false);
            progressView = itemView.findViewById(R.id.progress_layout);
            // The holder's own row; a tap copies it to the adapter's parentView, which the ad
            // callbacks use to replay that tap.
            parentView = itemView.findViewById(R.id.video_item_row);
            videoOptions = itemView.findViewById(R.id.video_options);


            // setClipToOutline exists only from API 21, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                //clip the thumbnail
                thumbImage.setClipToOutline(true);
            }
        }

        /**
         * Binds one file row. When the bitmap is null Glide loads a frame from the file path, and
         * the placeholder also shows on error; otherwise the file's bitmap replaces whatever the
         * recycled row showed or was loading. Selection state sets the row colour, so every bind
         * must reset it both ways.
         */
        public void setData(final int position, final MediaFile videoFile) {
            if (videoFile.getThumbnailBitmap() == null) {
                Glide.with(thumbImage.getContext()).load(videoFile.getPath())
                        .centerCrop()
                        .placeholder(R.drawable.ic_video_item_place_holder)
                        .crossFade()
                        .error(R.drawable.ic_video_item_place_holder)
                        .into(thumbImage);
            } else {
                Glide.clear(thumbImage);
                thumbImage.setImageBitmap(videoFile.getThumbnailBitmap());
            }

            if (videoFile.isSelected()) {
                parentView.setBackgroundColor(Color.LTGRAY);
            } else {
                parentView.setBackgroundColor(Color.WHITE);
            }

            //set Listener on the item's row click
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the tap for the ad callbacks before any ad is shown.
                    clickedVideoFile = videoFile;
                    clickedView = v;
                    VideosListRecyclerAdapter.this.parentView = parentView;
                    if (My_App.t2s_downloader_data != null && My_App.t2s_downloader_data.size() > 0) {
                        if (My_App.t2s_downloader_data.get(0).check_ad_vidlist_adapter.equals("admob")) {
                            // mInterstitialAd exists only if a holder was created while the config
                            // said "admob", so it may still be null.
                            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                // With no ad ready, the tap acts at once, in the same way the
                                // close callback would replay it.
                                if (isMultiSelectionMode) {
                                    parentView.performLongClick();
                                } else {
                                    listItemClickListener.onItemClicked(clickedVideoFile.getFileIndex(), clickedView);
                                }

                            }
                        } else if (My_App.t2s_downloader_data.get(0).check_ad_vidlist_adapter.equals("fb")) {

                            if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                                interstitialAd.show();
                            } else {
                                if (isMultiSelectionMode) {
                                    parentView.performLongClick();
                                } else {
                                    listItemClickListener.onItemClicked(clickedVideoFile.getFileIndex(), clickedView);
                                }
                            }

                        } else if (My_App.t2s_downloader_data.get(0).check_ad_vidlist_adapter.equals("off")) {
                            if (isMultiSelectionMode) {
                                parentView.performLongClick();
                            } else {
                                listItemClickListener.onItemClicked(clickedVideoFile.getFileIndex(), clickedView);
                            }

                        } else {
                            // Any config value other than "admob", "fb" or "off" behaves like
                            // "off".
                            if (isMultiSelectionMode) {
                                parentView.performLongClick();
                            } else {
                                listItemClickListener.onItemClicked(clickedVideoFile.getFileIndex(), clickedView);
                            }
                        }
                    } else {
                        // Without config no ad is involved.
                        if (isMultiSelectionMode) {
                            parentView.performLongClick();
                        } else {
                            listItemClickListener.onItemClicked(clickedVideoFile.getFileIndex(), clickedView);
                        }
                    }

                }
            });

            // A long press toggles this file's selection and turns multi-selection mode on.
            parentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A second long press on a selected file deselects it, but the mode flag stays
                    // on either way.
                    videoFile.setSelected(!videoFile.isSelected());
                    isMultiSelectionMode = true;
                    // The colour is set on the pressed view directly rather than by rebinding the
                    // row.
                    v.setBackgroundColor(videoFile.isSelected() ? Color.LTGRAY : Color.WHITE);
                    // Unlike taps, the long-press callback reports the adapter position.
                    listItemClickListener.onItemLongClicked(position, v);
                    return true;
                }
            });

            //set Listener on the video options icon click
            videoOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClickListener.onItemOptions(position, v);
                }
            });

            txtTitle.setText(videoFile.getFileName());
            txtTitle.setSelected(true);
            // The maximum and the progress are both in the file's duration units, so the bar fills
            // in proportion to the saved resume position.
            progressBar.setMax(videoFile.getDuration());

            int progressPosition = AppPreferences.getResumePositionByPath(thumbImage.getContext(), videoFile.getPath());
            if (progressPosition > 0) {
                // The float cast avoids integer division: a position of 30000 in a 120000 duration
                // gives 25.0 and shows "25%", where int math would give 0.
                float progressPercent = (float) progressPosition / videoFile.getDuration() * 100;
                progressPercentTv.setText(Math.round(progressPercent) + "%");
                progressBar.setProgress(progressPosition);
                progressView.setVisibility(View.VISIBLE);
            } else {
                // Positions of zero or below hide the bar; a recycled row needs this reset so it
                // doesn't keep the previous file's progress.
                progressView.setVisibility(View.GONE);
            }


            txtduration.setText(FileDataHelper.getFileDurationFormated(videoFile.getDuration()));
        }
    }

    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        LinearLayout nativeAdContainer;

        NativeAdViewHolder(@NonNull View itemView) {
            super(itemView);
            nativeAdContainer = itemView.findViewById(R.id.fbBannerAdContainer);
        }
    }
}
