/*
 * Shows a folder's audio files in a RecyclerView and routes each tap through an optional
 * full-screen ad. The first entry in My_App.t2s_downloader_data chooses "admob", "fb" or neither,
 * and every holder creation starts loading the matching interstitial. A tap stores the file, view
 * and row in adapter fields, then either shows a loaded ad or acts at once. The ad's close
 * callback reads those fields to finish the action, so they must be set before the ad shows. In
 * multi-selection mode the action is a simulated long press that toggles selection; otherwise the
 * click listener gets the file's own index.
 */
package com.alrilio.allformatvideosuport.activities.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alrilio.allformatvideosuport.My_guide.My_App;
import com.alrilio.allformatvideosuport.R;
import com.alrilio.allformatvideosuport.data.MediaFile;
import com.alrilio.allformatvideosuport.helperClasses.FileDataHelper;
import com.alrilio.allformatvideosuport.view_controllers.ListItemClickListener;
import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

public class AudiosListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final String TAG = "AudiosListRecycler";
    /**
     * View types: entries that are RecyclerView instances use the ad row, and all others use the
     * audio row.
     */
    private final int ITEM_TYPE_DATA = 0;
    private final int ITEM_TYPE_AD = 1;
    /**
     * Set by any long press and cleared only by deselectAll. While it is set, taps toggle
     * selection instead of opening the file.
     */
    public boolean isMultiSelectionMode = false;


    /**
     * A mixed list of MediaFile entries and other objects, so every read checks or casts the type.
     */
    ArrayList<Object> moviesList;
    private Context mContext;
    private ListItemClickListener listItemClickListener;
    /**
     * The last tapped file, view and row, read later by the ad close callbacks.
     */
    MediaFile clickedAudioFile;
    View clickedView, parentView;
    /**
     * Replaced each time onCreateViewHolder runs with the "admob" setting, so the most recent
     * instance is the one checked on tap; null while no holder was made with that setting.
     */
    public com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    public AudiosListRecyclerAdapter(Context ctx, ArrayList<Object> singleFolderMediaList, ListItemClickListener listItemClickListener) {
        this.moviesList = singleFolderMediaList;
        this.mContext = ctx;
        this.listItemClickListener = listItemClickListener;
    }

    /**
     * Needs mInterstitialAd to have been created already by admob_inter.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Every holder creation starts a fresh interstitial load per the config.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (My_App.t2s_downloader_data != null && My_App.t2s_downloader_data.size() > 0) {
            if (My_App.t2s_downloader_data.get(0).check_ad_audiolist_adapter.equals("admob")) {
                admob_inter();
            }
            if (My_App.t2s_downloader_data.get(0).check_ad_audiolist_adapter.equals("fb")) {
                loadfbinter();
            }
        }
        // Ad rows get a banner layout. The ad settings above run for every view type.
        if (viewType == ITEM_TYPE_AD) {
            View admobAdView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.banner_ad_row, parent, false);
            return new NativeAdViewHolder(admobAdView);
        }


        View item = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.music_list_item, parent, false);
        return new MyViewHolder(item);
    }

    /**
     * The fb interstitial. Like mInterstitialAd, the tap handler shows it only once it has loaded.
     */
    private InterstitialAd interstitialAd;

    public void loadfbinter() {

        // Each call replaces the earlier instance, which is destroyed first so that its listener no
        // longer holds this adapter.
        if (interstitialAd != null)
            interstitialAd.destroy();
        interstitialAd = new InterstitialAd(mContext, My_App.t2s_downloader_data.get(0).fb_inter1);


        try {
            interstitialAd.setAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDismissed(Ad ad) {
                    // After the ad closes, the tap it interrupted is carried out and the next ad
                    // is loaded.
                    if (isMultiSelectionMode) {
                        parentView.performLongClick();
                    } else {
                        listItemClickListener.onItemClicked(clickedAudioFile.getFileIndex(), clickedView);
                    }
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

                @Override
                public void onInterstitialDisplayed(Ad ad) {
                }


            });
            interstitialAd.loadAd();
        } catch (Exception e) {

        }
    }


    private void admob_inter() {


        try {
            // Makes a fresh admob instance on each call. Any failure during setup leaves it
            // unloaded, so taps skip the ad.
            mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(mContext);
            mInterstitialAd.setAdUnitId(My_App.t2s_downloader_data.get(0).admob_interid);

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {

                    if (isMultiSelectionMode) {
                        parentView.performLongClick();
                    } else {
                        listItemClickListener.onItemClicked(clickedAudioFile.getFileIndex(), clickedView);
                    }

                    requestNewInterstitial();
                }


                @Override
                public void onAdLoaded() {
                }


                @Override
                public void onAdFailedToLoad(int errorcode) {
                    super.onAdFailedToLoad(errorcode);
                }
            });
            requestNewInterstitial();
        } catch (Exception e) {

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Ad rows get no binding here; only audio rows receive data.
        if (holder instanceof MyViewHolder) {
            MyViewHolder viewHolder = (MyViewHolder) holder;
            viewHolder.setData(position, (MediaFile) moviesList.get(position));

        }

    }

    @Override
    public int getItemCount() {

        // A null list shows as empty instead of failing.
        if (moviesList == null) {
            return 0;
        }
        return moviesList.size();

    }

    /**
     * Collects the selected files in list order, skipping entries that are not files.
     */
    public ArrayList<MediaFile> getSelected() {
        ArrayList<MediaFile> selectedItems = new ArrayList<MediaFile>();
        for (int i = 0; i < moviesList.size(); i++) {
            if ((moviesList.get(i) instanceof MediaFile)) {
                if (((MediaFile) moviesList.get(i)).isSelected()) {
                    selectedItems.add((MediaFile) moviesList.get(i));
                }
            }
        }


        return selectedItems;
    }


    public void deselectAll() {
        for (int i = 0; i < moviesList.size(); i++) {
            if ((moviesList.get(i) instanceof MediaFile) && ((MediaFile) moviesList.get(i)).isSelected()) {
                ((MediaFile) moviesList.get(i)).setSelected(false);
            }
        }
        isMultiSelectionMode = false;
        // A full refresh redraws every row, so none stays gray.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (moviesList.get(position) instanceof RecyclerView) {
            return ITEM_TYPE_AD;
        }
        return ITEM_TYPE_DATA;
    }


    /**
     * Holds the banner row's container; onBindViewHolder leaves it as inflated.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {

        LinearLayout nativeAdContainer;

        NativeAdViewHolder(@NonNull View itemView) {
            super(itemView);

            nativeAdContainer = itemView.findViewById(R.id.fbBannerAdContainer);
        }
    }

    /**
     * An inner class, so its listeners can update the adapter's click fields and selection mode.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView txtTitle, musicInfo, txtduration;
        ImageView thumbImage, musicOptions;
        View parentView;

        public MyViewHolder(View view) {
            super(view);
            txtTitle = view.findViewById(R.id.txtTitle);
            musicInfo = view.findViewById(R.id.txt_music_info);
            txtduration = view.findViewById(R.id.txtduration);
            thumbImage = view.findViewById(R.id.imgIcon);
            parentView = view.findViewById(R.id.music_item_row);
            musicOptions = view.findViewById(R.id.music_options);

        }

        /**
         * Listeners are reattached on every bind because recycled holders show different files.
         * The position and file captured here are those of this bind.
         */
        public void setData(final int position, final MediaFile audioFile) {

            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedAudioFile = audioFile;
                    clickedView = view;
                    // The adapter field is set to this row so that an ad callback replays the long
                    // press on the right row.
                    AudiosListRecyclerAdapter.this.parentView = parentView;

                    if (My_App.t2s_downloader_data != null && My_App.t2s_downloader_data.size() > 0) {
                        if (My_App.t2s_downloader_data.get(0).check_ad_audiolist_adapter.equals("admob")) {
                            // Only a loaded ad is shown; otherwise the tap acts at once instead of
                            // waiting.
                            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();


                            } else if (isMultiSelectionMode) {
                                parentView.performLongClick();
                            } else {
                                listItemClickListener.onItemClicked(clickedAudioFile.getFileIndex(), clickedView);
                            }
                        } else if (My_App.t2s_downloader_data.get(0).check_ad_audiolist_adapter.equals("fb")) {

                            if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                                interstitialAd.show();


                            } else if (isMultiSelectionMode) {
                                parentView.performLongClick();
                            } else {
                                listItemClickListener.onItemClicked(clickedAudioFile.getFileIndex(), clickedView);
                            }
                        } else if (My_App.t2s_downloader_data.get(0).check_ad_audiolist_adapter.equals("off")) {
                            if (isMultiSelectionMode) {
                                parentView.performLongClick();
                            } else {
                                listItemClickListener.onItemClicked(clickedAudioFile.getFileIndex(), clickedView);
                            }
                        } else {
                            if (isMultiSelectionMode) {
                                parentView.performLongClick();
                            } else {
                                listItemClickListener.onItemClicked(clickedAudioFile.getFileIndex(), clickedView);
                            }
                        }

                    } else {
                        if (isMultiSelectionMode) {
                            parentView.performLongClick();
                        } else {
                            listItemClickListener.onItemClicked(clickedAudioFile.getFileIndex(), clickedView);
                        }
                    }


                }
            });

            // A long press toggles this file's selection and turns multi-selection mode on.
            parentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    audioFile.setSelected(!audioFile.isSelected());
                    isMultiSelectionMode = true;
                    v.setBackgroundColor(audioFile.isSelected() ? Color.LTGRAY : Color.WHITE);
                    // The long-click listener gets the adapter position, while plain taps pass the
                    // file's own file index.
                    listItemClickListener.onItemLongClicked(position, v);
                    return true;
                }
            });
            // The background is set on every bind so a recycled row doesn't keep another file's
            // selection color.
            parentView.setBackgroundColor(audioFile.isSelected() ? Color.LTGRAY : Color.WHITE);

            musicOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listItemClickListener.onItemOptions(position, v);
                }
            });

            musicInfo.setText(audioFile.getArtist() + " | " + audioFile.getAlbum());
            // Glide loads the thumbnail from the file's path and shows the placeholder while
            // loading and on failure.
            Glide.with(thumbImage.getContext())
                    .load(audioFile.getPath())

                    .centerCrop()
                    .placeholder(R.drawable.ic_music_item_place_holder)
                    .crossFade()
                    .error(R.drawable.ic_music_item_place_holder)
                    .into(thumbImage);
            txtTitle.setText(audioFile.getFileName());
            // A TextView must be in the selected state for a marquee ellipsize to scroll.
            txtTitle.setSelected(true);
            txtduration.setText(FileDataHelper.getFileDurationFormated(audioFile.getDuration()));
        }

    }

}
