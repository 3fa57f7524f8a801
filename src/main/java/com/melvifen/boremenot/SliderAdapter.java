/*
 * Builds pages on demand. instantiateItem makes one ImageView for each position, starts a Picasso
 * load into it and adds it to the container, returning the view itself as the page key.
 * destroyItem takes that same view out again. The banner list is stored as given and not copied,
 * and getCount reads its size on each call.
 */
package com.melvifen.boremenot;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.melvifen.boremenot.Model.Banner;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Pages of ShopsTab's deals slider: each banner's big image; a tap opens the banner's link.
 */
public class SliderAdapter extends PagerAdapter {
    private Context context;
    private List<Banner> bannerList;

    public SliderAdapter(Context context, List<Banner> bannerList) {
        this.context = context;
        this.bannerList = bannerList;
    }

    @Override
    public int getCount() {
        return bannerList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The key returned by instantiateItem is the ImageView itself, so an identity check is
        // enough to match a view to its page.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The banner is final so the click listener below captures the banner of this page, not of
        // the position at click time.
        final Banner banner = bannerList.get(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // R.mipmap.place shows while the image loads, and R.mipmap.shop_place_holder shows if the
        // load fails.
        Picasso.get().load(banner.getThumbBig()).placeholder(R.mipmap.place).error(R.mipmap.shop_place_holder).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ACTION_VIEW on the parsed link lets whichever installed app handles that scheme
                // open it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getLink())));
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the ImageView that instantiateItem returned for this position.
        container.removeView((View) object);
    }
}
