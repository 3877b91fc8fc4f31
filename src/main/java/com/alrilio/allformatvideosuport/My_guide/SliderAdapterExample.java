/*
 * Feeds an auto image slider with one page per trending-app entry: getCount gives the page total,
 * onCreateViewHolder inflates a page and caches its icon and name views, and onBindViewHolder
 * fills them from the list at that position. Tapping a page opens the store listing for the
 * package found at the same index of the static StartActivity_ads.arrTrendingApps, first through
 * the market: scheme and otherwise through the web store URL. The constructor's list is kept by
 * reference, so later changes to it appear on the next bind.
 */
package com.alrilio.allformatvideosuport.My_guide;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrilio.allformatvideosuport.R;
import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapterExample extends SliderViewAdapter<SliderAdapterExample.SliderAdapterVH> {

    private Context context;
    /**
     * The empty list set here is replaced by the constructor's argument, so it only lasts until
     * construction finishes.
     */
    private List<StartActivity_ads.AdDataTrending> mSliderItems = new ArrayList<>();

    public SliderAdapterExample(Context context,ArrayList<StartActivity_ads.AdDataTrending> arlist) {
        this.context = context;
        this.mSliderItems=arlist;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        // Inflating with a null root means the layout root's own layout_ attributes are not
        // applied against the parent.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.t2s_slider_horizontal, null);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {

        StartActivity_ads.AdDataTrending sliderItem = mSliderItems.get(position);

        try {


            // Picasso loads the icon asynchronously and sets it into the view once it arrives.
            Picasso.with(context).load(sliderItem.getApp_icon()).into(viewHolder.local_img);

            viewHolder.local_app_name.setText(sliderItem.getApp_name());
            // Selecting the name view is what lets a marquee-ellipsized TextView start scrolling
            // text that is too long to fit.
            viewHolder.local_app_name.setSelected(true);


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoAppStore(StartActivity_ads.arrTrendingApps.get(position).getApp_name(), StartActivity_ads.arrTrendingApps.get(position).getPackage_name());

                }
            });
        }catch (Exception ex){

        }

    }

    private void gotoAppStore(String appname, String packageName) {
        try {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // A Context that is not an Activity can only start an activity with
            // FLAG_ACTIVITY_NEW_TASK, which is why both intents set it.
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException anfe) {
            // No Play Store app installed, fall back to the web page
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + packageName);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(goToMarket);

        }
    }


    @Override
    public int getCount() {
        return mSliderItems.size();
    }

    class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        ImageView local_img;
        TextView local_app_name;
        View itemView;
        public SliderAdapterVH(View itemView) {
            super(itemView);
            local_img = itemView.findViewById(R.id.local_img);
            local_app_name = itemView.findViewById(R.id.local_app_name);
            this.itemView = itemView;
        }
    }

}
