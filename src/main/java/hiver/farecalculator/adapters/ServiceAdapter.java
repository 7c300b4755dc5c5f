/*
 * Renders a mixed list of ride-sharing services and custom ad banners. Each item's getServiceType
 * picks both the layout and the bind branch: type 1 is an ad, every other value a service row. Ad
 * rows load their image through Picasso and open a fixed web page when tapped. Service rows show a
 * logo and name, log a click event and then, when a connection is present, hand off to
 * AppNavigator by service name, or otherwise show a no-internet dialog.
 */
package hiver.farecalculator.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.entity.AdServiceEntity;
import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.ui.ridesharing.ServiceType;
import hiver.farecalculator.utils.AppNavigator;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.FareUtils;

import java.util.ArrayList;

public class ServiceAdapter extends RecyclerView.Adapter<ServiceAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<ServiceType> serviceList;

    public ServiceAdapter(Context context, ArrayList<ServiceType> serviceList) {
        this.context = context;
        this.serviceList = serviceList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

        MyViewHolder viewHolder;

        // View type 1 is the custom ad banner
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_custom_ad, parent, false);
            viewHolder = new MyViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
            viewHolder = new MyViewHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        if (holder.getItemViewType() == 1) {
            // The cast relies on every item of type 1 being an AdServiceEntity and every other
            // item a ServiceModelEntity; a mismatch throws ClassCastException here.
            final AdServiceEntity adService = (AdServiceEntity) serviceList.get(position);

            // Memory and network caching are both turned off, so the banner is fetched again on
            // each bind; the view is shown only after a successful load and hidden on failure, so
            // a broken image leaves no empty slot.
            Picasso.get()
                    .load(adService.getImageUrl())
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(holder.ivAd, new Callback() {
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
                public void onClick(View v) {
                    // The whole handler, including startActivity, which throws when no app can
                    // open the link, is caught and reported through the application's exception
                    // tracker, so the tap cannot crash the list.
                    try {

                        EventTracker eventTracker = EventTracker.getInstance(context);
                        eventTracker.trackEvent(EventTracker.EVENT_CUSTOM_AD_CLICKED);

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://adlink.example/r/external1.html"));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        FareApplication.getInstance().trackException(e);
                    }
                }
            });

        } else {
            final ServiceModelEntity serviceModel = (ServiceModelEntity) serviceList.get(position);

            holder.ivLogo.setImageResource(serviceModel.getLogo());
            holder.tvService.setText(serviceModel.getName());

            holder.rvItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The event bundle carries the service name and a fixed Ride Sharing source
                    // label.
                    Bundle bundle = new Bundle();
                    bundle.putString("service", serviceModel.getName());
                    bundle.putString("from", "Ride Sharing");
                    EventTracker eventTracker = EventTracker.getInstance(context);
                    eventTracker.trackEvent(EventTracker.EVENT_SERVICE_CLICKED, bundle);

                    // Two names have their own navigation methods, chosen by exact, case-sensitive
                    // match; every other name goes to navigateToRideSharingService with the name
                    // passed along.
                    if (FareUtils.isConnectedToInternet(context)) {
                        if (serviceModel.getName().equals("Chalo")) {
                            AppNavigator.navigateToChalo(context, serviceModel.getName());
                        } else if (serviceModel.getName().equals("Uber")) {
                            AppNavigator.navigateToUber(context);
                        } else {
                            AppNavigator.navigateToRideSharingService(context, serviceModel.getName());
                        }
                    } else {
                        FareUtils.showNoInternetDialog(context);
                    }


                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    /**
     * The item decides its own view type; RecyclerView passes it to onCreateViewHolder and returns
     * it from the holder's getItemViewType, which keeps the inflated layout and the bind branch in
     * step.
     */
    @Override
    public int getItemViewType(int position) {
        return serviceList.get(position).getServiceType();
    }

    /**
     * One holder class serves both layouts; findViewById returns null for views absent from the
     * inflated layout, so ad holders use only ivAd and service holders only the other three.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rvItem;
        private ImageView ivLogo;
        private TextView tvService;
        private ImageView ivAd;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            rvItem = itemView.findViewById(R.id.rvItem);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvService = itemView.findViewById(R.id.tvService);
            ivAd = itemView.findViewById(R.id.ivAd);
        }
    }
}
