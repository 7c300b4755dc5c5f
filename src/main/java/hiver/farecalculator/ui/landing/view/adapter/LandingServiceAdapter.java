/*
 * Lists one landing section's services as logo-and-title cells and turns a tap on a cell into
 * navigation. Each tap first logs the service title with its origin and then checks connectivity.
 * When offline it shows a dialog; when online it dispatches on the exact title text to a dedicated
 * screen. Any title without its own branch opens the ride-sharing screen for that service.
 */
package hiver.farecalculator.ui.landing.view.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hiver.farecalculator.R;
import hiver.farecalculator.ui.landing.entity.LandingServiceEntity;
import hiver.farecalculator.ui.landing.view.LandingActivity;
import hiver.farecalculator.utils.AppNavigator;
import hiver.farecalculator.utils.EventTracker;
import hiver.farecalculator.utils.FareUtils;

import java.util.ArrayList;

public class LandingServiceAdapter extends RecyclerView.Adapter<LandingServiceAdapter.MyViewHolder> {
    /**
     * Titles in this list double as routing keys in the click handler, so they must match the
     * compared strings exactly, including case.
     */
    private ArrayList<LandingServiceEntity> serviceList;
    private Context context;

    public LandingServiceAdapter(Context context, ArrayList<LandingServiceEntity> serviceList) {
        this.context = context;
        this.serviceList = serviceList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_landing_service, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Declared final so the click listener created below captures the entity from this bind.
        final LandingServiceEntity serviceModel = serviceList.get(position);
        // getLogo supplies a drawable resource id, because setImageResource takes an int resource.
        holder.ivLogo.setImageResource(serviceModel.getLogo());
        holder.tvService.setText(serviceModel.getTitle());

        // Each bind replaces the listener from any earlier bind of this recycled holder, so a tap
        // always acts on the current item.
        holder.rvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("service", serviceModel.getTitle());
                // The fixed origin value "Landing" travels with the service title in the event
                // bundle.
                bundle.putString("from", "Landing");
                EventTracker.getInstance(context).trackEvent(EventTracker.EVENT_SERVICE_CLICKED, bundle);

                // Connectivity is checked after logging, so taps made while offline are still
                // recorded.
                if (FareUtils.isConnectedToInternet(context)) {
                    // String.equals is case-sensitive; a title such as "rickshaw" matches no
                    // branch and falls through to the ride-sharing screen.
                    if (serviceModel.getTitle().equals("Train Vara")) {
                        // The bottom sheet lives on LandingActivity, so from any other context
                        // this tap logs the event and then does nothing.
                        if (context instanceof LandingActivity) {
                            ((LandingActivity) context).bottomSheetAction();
                        }
                    } else if (serviceModel.getTitle().equals("Train Timing")) {
                        AppNavigator.navigateToTrainTiming(context);
                    } else if (serviceModel.getTitle().equals("Train Tracking")) {
                        AppNavigator.navigateToTrainTracking(context);
                    } else if (serviceModel.getTitle().equals("Station Map")) {
                        AppNavigator.navigateToTrainStation(context);
                    } else if (serviceModel.getTitle().equals("Rickshaw")) {
                        // This screen receives the title as an argument, unlike the parameterless
                        // dedicated screens.
                        AppNavigator.navigateToRickshaw(context, serviceModel.getTitle());
                    } else if (serviceModel.getTitle().equals("Dhaka Bus Routes")) {
                        AppNavigator.navigateToLocalBusRoutesActivity(context);
                    } else if (serviceModel.getTitle().equals("Inter District Bus")) {
                        AppNavigator.navigateToInterDistrictBus(context, serviceModel.getTitle());
                    } else if (serviceModel.getTitle().equals("Promo Codes")) {
                        AppNavigator.navigateToPromoCodes(context);
                    } else if (serviceModel.getTitle().equals("Inter District Bus")) {
                        AppNavigator.navigateToInterDistrictBus(context, serviceModel.getTitle());
                    } else if (serviceModel.getTitle().equals("Hotels")) {
                        AppNavigator.navigateToHotels(context);
                    } else if (serviceModel.getTitle().equals("Flights")) {
                        AppNavigator.navigateToFlights(context);
                    } else {
                        // Fallback: any title not matched above is treated as a ride-sharing
                        // service name, so a title "X" opens that screen with "X".
                        AppNavigator.navigateToRideSharingService(context, serviceModel.getTitle());
                    }
                } else {
                    FareUtils.showNoInternetDialog(context);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return serviceList.size();
    }


    public static class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Root of the item layout; its click listener covers the whole cell.
         */
        private RelativeLayout rvItem;
        private TextView tvService;
        private ImageView ivLogo;

        public MyViewHolder(@NonNull View view) {
            super(view);
            rvItem = view.findViewById(R.id.rvItem);
            ivLogo = view.findViewById(R.id.ivLogo);
            tvService = view.findViewById(R.id.tvService);
        }
    }

}
