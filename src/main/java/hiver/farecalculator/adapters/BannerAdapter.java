/*
 * Feeds a ViewPager one inflated banner page per entity, handing back the page view itself as the
 * item key so isViewFromObject and destroyItem can use it directly; a tap logs an EventTracker
 * event before AppNavigator opens the banner's link.
 */
package hiver.farecalculator.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import hiver.farecalculator.R;
import hiver.farecalculator.entity.BannerEntity;
import hiver.farecalculator.utils.AppNavigator;
import hiver.farecalculator.utils.EventTracker;

import java.util.ArrayList;

/**
 * Pages of the landing banner pager: one page per banner showing its image; a tap opens the
 * banner's link in the website screen.
 */
public class BannerAdapter extends PagerAdapter {

    private Activity activity;
    private ArrayList<BannerEntity> bannerEntities;

    public BannerAdapter(Activity activity, ArrayList<BannerEntity> bannerEntities) {
        this.activity = activity;
        this.bannerEntities = bannerEntities;
    }

    @Override
    public int getCount() {
        // Reads the list given to the constructor, so changes to that list show once the pager is
        // notified.
        return bannerEntities.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // An identity check is enough because instantiateItem returns the page view as its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Final so that the click listener below keeps this page's banner.
        final BannerEntity banner = bannerEntities.get(position);
        // Inflated without attaching, so that addView below adds it to the pager exactly once.
        View view = LayoutInflater.from(activity).inflate(R.layout.item_banner, container, false);
        ImageView ivBanner = view.findViewById(R.id.ivBanner);
        // Picasso rejects an empty path, so a banner without an image stays blank.
        if (!TextUtils.isEmpty(banner.getImage())) {
            Picasso.get().load(banner.getImage()).into(ivBanner);
        }
        ivBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventTracker.getInstance(activity).trackEvent(EventTracker.EVENT_BANNER_CLICKED);
                AppNavigator.navigateToWebsite(activity, banner.getTitle(), banner.getLink());
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }
}
