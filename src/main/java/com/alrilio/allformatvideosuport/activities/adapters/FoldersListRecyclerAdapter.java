/*
 * Binds a list of media folders to RecyclerView rows that show each folder's name and a pluralised
 * file count, and can send a row tap through a full-screen interstitial first. List entries that
 * are RecyclerView instances become ad rows, which are never bound; every other entry is cast to
 * MediaFolder. The ad network comes from the first entry of My_App.t2s_downloader_data, and each
 * folder holder that is created reloads an AdMob or Facebook interstitial into fields shared by
 * the whole adapter. A tap records its position and view in shared fields. If an ad is loaded it
 * is shown, and the ad's close callback delivers the recorded click and loads the next ad;
 * otherwise the click goes straight to the listener.
 */
package com.alrilio.allformatvideosuport.activities.adapters;

import android.content.Context;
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
import com.alrilio.allformatvideosuport.data.MediaFolder;
import com.alrilio.allformatvideosuport.view_controllers.ListItemClickListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;

public class FoldersListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    static final String TAG = "FoldersListRecycler";
    /**
     * Singular noun appended to each folder's file count; setData adds an "s" only for counts
     * above one.
     */
    String type;
    /**
     * Set on every row tap and read by both ad close callbacks, so the click reaches the listener
     * after the ad is dismissed; a later tap overwrites it.
     */
    int clickedPosition;
    View clickedView;
    ArrayList<Object> foldersList;
    /**
     * View types returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private final int ITEM_TYPE_DATA = 0;
    private final int ITEM_TYPE_AD = 1;

    private Context mContext;
    private ListItemClickListener listItemClickListener;
    /**
     * One interstitial slot per network. Only the slot matching the config when a holder is
     * created gets filled, and each new holder replaces it.
     */
    private InterstitialAd interstitialAd;
    public com.google.android.gms.ads.InterstitialAd mInterstitialAd;

    public FoldersListRecyclerAdapter(Context mContext, String type, ArrayList<Object> foldersList, ListItemClickListener listItemClickListener) {
        this.foldersList = foldersList;
        this.mContext = mContext;
        this.type = type;

        this.listItemClickListener = listItemClickListener;
    }

    // admob
    private void requestNewInterstitial() {
        // Starts an AdMob load on the current mInterstitialAd, so that object must already exist;
        // admob_inter creates it before its first call here.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }


    // facebook
    public void loadfbinter() {
        // The first config entry supplies the unit id; this is read outside the try, so an empty
        // list throws here instead of being swallowed. The replaced instance is destroyed first.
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
                    // Delivers the tap recorded before show(), then starts a new load so a later
                    // tap can show an ad again.
                    listItemClickListener.onItemClicked(clickedPosition, clickedView);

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
            // First load; until it completes isAdLoaded is false and taps go straight to the
            // listener.
            interstitialAd.loadAd();
        } catch (Exception ex) {

        }
    }

    /**
     * Replaces mInterstitialAd with a new AdMob interstitial. Construction happens before the try,
     * while the config lookup and listener setup are inside it, so failures there are swallowed.
     */
    private void admob_inter() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(mContext);
        try {
            mInterstitialAd.setAdUnitId(My_App.t2s_downloader_data.get(0).admob_interid);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    // Same replay as the Facebook path: hand the recorded tap to the listener,
                    // then request a fresh ad.
                    listItemClickListener.onItemClicked(clickedPosition, clickedView);
                    requestNewInterstitial();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Only the superclass handler runs, so after a failed load isLoaded stays
                    // false and taps skip the ad.
                    super.onAdFailedToLoad(errorCode);

                }
            });
            requestNewInterstitial();
        } catch (Exception ex) {

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Ad rows get the banner layout and a holder that onBindViewHolder never fills; every
        // other row gets a folder row.
        if (viewType == ITEM_TYPE_AD) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.banner_ad_row, parent, false);
            return new NativeAdViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_list_item, parent, false);
            return new MyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Ad holders are skipped, so only data entries are cast to MediaFolder.
        if (holder instanceof MyViewHolder) {
            MyViewHolder vh = (MyViewHolder) holder;
            MediaFolder f = (MediaFolder) foldersList.get(position);
            // The holder's adapter position is captured by the listeners that setData installs and
            // is passed back to the click callbacks.
            vh.setData(holder.getAdapterPosition(), f);
        }
    }

    @Override
    public int getItemCount() {
        return foldersList == null ? 0 : foldersList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // An entry that is itself a RecyclerView marks an ad slot; anything else is treated as a
        // folder.
        if (foldersList.get(position) instanceof RecyclerView) {
            return ITEM_TYPE_AD;
        }

        return ITEM_TYPE_DATA;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView folderName, videos;
        View parentView;
        ImageView folderOptions;

        public MyViewHolder(View itemView) {
            super(itemView);
            folderName = itemView.findViewById(R.id.folder_name);
            videos = itemView.findViewById(R.id.no_of_videos);
            parentView = itemView.findViewById(R.id.folder_item_row);
            folderOptions = itemView.findViewById(R.id.folder_options);

            // Every new folder holder rebuilds the interstitial for the configured network and
            // drops whatever the previous one had loaded. With no config, no ad is set up.
            if (My_App.t2s_downloader_data != null && My_App.t2s_downloader_data.size() > 0) {
                if (My_App.t2s_downloader_data.get(0).check_ad_insta.equals("admob")) {
                    admob_inter();

                }
                if (My_App.t2s_downloader_data.get(0).check_ad_insta.equals("fb")) {
                    loadfbinter();

                }
            }

        }

        public void setData(final int position, final MediaFolder folder) {
            folderName.setText(folder.getDisplayName());

            String media = " " + type;
            // Only counts above one are pluralised: with type "video", 3 gives "3 videos", while 1
            // and 0 give "1 video" and "0 video".
            if (folder.getNumberOfMediaFiles() > 1) {
                media += "s";
            }
            videos.setText(folder.getNumberOfMediaFiles() + media);

            //set Listener on the item's row click
            parentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remembered for the click that is delivered after the interstitial closes
                    clickedPosition = position;
                    clickedView = v;

                    // With no config, or a value other than "admob" or "fb", the tap goes straight
                    // to the listener, the same as "off".
                    if (My_App.t2s_downloader_data != null && My_App.t2s_downloader_data.size() > 0) {
                        if (My_App.t2s_downloader_data.get(0).check_ad_insta.equals("admob")) {
                            // mInterstitialAd is set only when config was "admob" at holder
                            // creation, so it may still be null here.
                            if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                                mInterstitialAd.show();
                            } else {
                                listItemClickListener.onItemClicked(position, v);

                            }
                        } else if (My_App.t2s_downloader_data.get(0).check_ad_insta.equals("fb")) {

                            if (interstitialAd != null && interstitialAd.isAdLoaded()) {

                                interstitialAd.show();
                            } else {
                                listItemClickListener.onItemClicked(position, v);
                            }

                        } else if (My_App.t2s_downloader_data.get(0).check_ad_insta.equals("off")) {
                            listItemClickListener.onItemClicked(position, v);

                        } else {
                            listItemClickListener.onItemClicked(position, v);
                        }


                    } else {
                        listItemClickListener.onItemClicked(position, v);
                    }

                }
            });

            //set Listener on the video options icon click
            folderOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the options icon never go through an ad.
                    listItemClickListener.onItemOptions(position, v);
                }
            });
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
