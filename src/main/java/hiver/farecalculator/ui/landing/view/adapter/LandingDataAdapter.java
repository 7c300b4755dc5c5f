/*
 * Renders the landing screen as a vertical list in which each item is either a remote image ad or
 * a titled section holding its own grid of services. getItemViewType reads each item's service
 * type. onCreateViewHolder inflates the ad layout for type 1 and the section layout for any other
 * value, and onBindViewHolder casts the item to the matching entity by the same rule. Each section
 * gets a four-column GridLayoutManager and a LandingServiceAdapter over its data list, so taps on
 * individual services are handled there.
 */
package hiver.farecalculator.ui.landing.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.entity.AdServiceEntity;
import hiver.farecalculator.ui.landing.entity.LandingDataEntity;
import hiver.farecalculator.ui.ridesharing.ServiceType;
import hiver.farecalculator.ui.ridesharing.view.RideSharingActivity;
import hiver.farecalculator.utils.EventTracker;

import java.util.ArrayList;

public class LandingDataAdapter extends RecyclerView.Adapter<LandingDataAdapter.MyViewHolder> {
    /**
     * Mixed list of ad and section items, kept by reference from the constructor; the type each
     * item reports must match its concrete class, or the casts in onBindViewHolder fail.
     */
    private ArrayList<ServiceType> serviceList;
    /**
     * Used to read strings, track events, start activities and build each section's inner adapter.
     */
    private Context context;

    public LandingDataAdapter(Context context, ArrayList<ServiceType> serviceList) {
        this.context = context;
        this.serviceList = serviceList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MyViewHolder holder;

        // view type 1 is the custom ad block
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_custom_ad, parent, false);
            holder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_landing_block, parent, false);
            holder = new MyViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {

        if (holder.getItemViewType() == 1) {
            // The cast relies on type-1 items being AdServiceEntity instances; any other class
            // here throws ClassCastException.
            AdServiceEntity entity = (AdServiceEntity) serviceList.get(position);

            // The ad image bypasses Picasso's memory cache for both reads and writes and skips the
            // HTTP cache, so every bind fetches it again. The callback shows the image on success
            // and removes it from the layout on failure, so a failed ad leaves no empty slot.
            Picasso.get().load(entity.getImageUrl()).
                    memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).
                    networkPolicy(NetworkPolicy.NO_CACHE).into(holder.ivAd, new Callback() {
                @Override
                public void onSuccess() {
                    holder.ivAd.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(Exception e) {
                    holder.ivAd.setVisibility(View.GONE);
                }
            });

            holder.ivAd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // startActivity throws ActivityNotFoundException when no app can open the
                    // link; the catch reports it instead of crashing, and the click event has
                    // already been logged by then.
                    try {
                        EventTracker.getInstance(context).trackEvent(EventTracker.EVENT_CUSTOM_AD_CLICKED);
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://fareapp.example/r/external1.html"));
                        context.startActivity(i);
                    } catch (Exception e) {
                        FareApplication.getInstance().trackException(e);
                    }
                }
            });
        } else {
            LandingDataEntity entity = (LandingDataEntity) serviceList.get(position);

            // Only the exact stored value "en" selects getTitleEn; any other language value falls
            // through to getTitleBn.
            if (FareApplication.getInstance().getSessionManager().getLangFromSharedPreferences().equals("en")) {
                holder.tvTitle.setText(entity.getTitleEn());
            } else {
                holder.tvTitle.setText(entity.getTitleBn());
            }

            holder.tvSeeAll.setText(context.getString(R.string.see_all));
            // parseColor accepts forms such as #RRGGBB; a malformed code throws
            // IllegalArgumentException and aborts the bind.
            holder.rlTitle.setBackgroundColor(Color.parseColor(entity.getColorCode()));

            // Visibility is set in both branches because holders are recycled; without the GONE
            // branch, a reused holder would keep the previous section's See all link.
            if (entity.hasMoreService()) {
                holder.tvSeeAll.setVisibility(View.VISIBLE);
                holder.tvSeeAll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EventTracker.getInstance(context).trackEvent(EventTracker.EVENT_SEE_ALL_CLICKED);
                        Intent i = new Intent(context, RideSharingActivity.class);
                        context.startActivity(i);
                    }
                });
            } else {
                holder.tvSeeAll.setVisibility(View.GONE);
            }

            GridLayoutManager manager = new GridLayoutManager(context, 4);

            // Position 10 spans two of the four columns and every other position spans one; for
            // example, positions 8, 9 and 10 fill the third row as 1 + 1 + 2 = 4.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 10) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
            });
            holder.rvServices.setLayoutManager(manager);
            holder.rvServices.setHasFixedSize(true);
            // With nested scrolling off, the inner grid does not scroll on its own and the outer
            // list handles all scrolling.
            holder.rvServices.setNestedScrollingEnabled(false);
            // A fresh adapter and layout manager are created on every bind, so a recycled holder
            // never shows the previous section's services.
            LandingServiceAdapter adapter = new LandingServiceAdapter(context, entity.getDataList());
            holder.rvServices.setAdapter(adapter);
        }
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Value 1 marks an ad; every other value is drawn as a section block.
        return serviceList.get(position).getServiceType();
    }


    /**
     * Fields whose ids are missing from the inflated layout stay null, so onBindViewHolder uses
     * only the fields that belong to the holder's view type.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlTitle;
        private TextView tvTitle, tvSeeAll;
        private RecyclerView rvServices;
        private ImageView ivAd;

        public MyViewHolder(@NonNull View view) {
            super(view);
            rlTitle = view.findViewById(R.id.rlTitle);
            tvTitle = view.findViewById(R.id.tvTitle);
            tvSeeAll = view.findViewById(R.id.tvSeeAll);
            rvServices = view.findViewById(R.id.rvServices);
            ivAd = view.findViewById(R.id.ivAd);
        }
    }

}
