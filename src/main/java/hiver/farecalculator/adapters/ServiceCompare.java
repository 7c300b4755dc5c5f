/*
 * Lists ride services for comparison, each row showing logo, name, company, estimated fare and a
 * waiting charge, with fonts picked by the saved app language. Tapping a row logs an event, then
 * launches the service's installed app, opens its store page, or dials its phone number, in that
 * order of preference. When neither a package nor a phone number is given, it shows a message
 * instead. The list is read by position and not changed here.
 */
package hiver.farecalculator.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import hiver.farecalculator.FareApplication;
import hiver.farecalculator.R;
import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.utils.AppNavigator;
import hiver.farecalculator.utils.EventTracker;

import java.util.ArrayList;

public class ServiceCompare extends RecyclerView.Adapter<ServiceCompare.MyViewHolder> {

    private Context context;
    private ArrayList<ServiceModelEntity> serviceList;

    public ServiceCompare(Context context, ArrayList<ServiceModelEntity> serviceList) {
        this.context = context;
        this.serviceList = serviceList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_compare, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        final ServiceModelEntity serviceModel = serviceList.get(position);

        Picasso.get().load(serviceModel.getLogo()).into(holder.ivLogo);
        holder.tvService.setText(serviceModel.getName());
        holder.tvCompany.setText(serviceModel.getCompany());
        // The fare follows the localized est prefix and a space; the waiting charge below gets a
        // leading plus sign, so 20 shows as + 20.
        String est = context.getString(R.string.est) + " " + serviceModel.getFare();
        holder.tvFare.setText(est);
        String waiting = "+ " + serviceModel.getWaiting();
        holder.tvWaitingCharge.setText(waiting);
        FareApplication fareApplication = FareApplication.getInstance();
        // Only the exact code bn selects the sutoe font for both figures; any other language uses
        // dosis bold for the fare and dosis regular for the waiting charge. Both typefaces are
        // loaded from assets on every bind.
        String language = fareApplication.getSessionManager().getLangFromSharedPreferences();
        if (language.equals("bn")) {
            Typeface sutoe = Typeface.createFromAsset(context.getAssets(), "fonts/sutoe.ttf");
            holder.tvFare.setTypeface(sutoe);
            holder.tvWaitingCharge.setTypeface(sutoe);
        } else {
            Typeface dosisBold = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_bold.ttf");
            holder.tvFare.setTypeface(dosisBold);
            Typeface dosisRegular = Typeface.createFromAsset(context.getAssets(), "fonts/dosis_regular.ttf");
            holder.tvWaitingCharge.setTypeface(dosisRegular);
        }

        holder.rvItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("service", serviceModel.getName());
                EventTracker eventTracker = EventTracker.getInstance(context);
                eventTracker.trackEvent(EventTracker.EVENT_SERVICE_COMPARE_CLICKED, bundle);

                // A non-empty package takes priority even when a phone number is also set.
                if (!TextUtils.isEmpty(serviceModel.getAppPackage())) {
                    PackageManager packageManager = context.getPackageManager();
                    // getLaunchIntentForPackage returns null when the package is not installed or
                    // has no launcher activity, which sends the user to the store page instead.
                    Intent intent = packageManager.getLaunchIntentForPackage(serviceModel.getAppPackage());
                    if (intent != null) {
                        context.startActivity(intent);
                    } else {
                        AppNavigator.navigateToStorePage(context, serviceModel.getAppPackage());
                    }
                } else if (!TextUtils.isEmpty(serviceModel.getPhone())) {

                    Toast.makeText(context, R.string.book_ride, Toast.LENGTH_SHORT).show();

                    // Trim drops spaces around the stored number; ACTION_DIAL only opens the
                    // dialer with the number filled in, so the user still places the call and no
                    // call permission is needed.
                    String number = "tel:" + serviceModel.getPhone().trim();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(number));
                    context.startActivity(intent);
                } else {
                    // Reached when both the package and the phone number are empty or null.
                    Toast.makeText(context, R.string.no_apps, Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return serviceList.size();
    }

    /**
     * Each position is its own view type, so holders are reused only for the same position; the
     * inflated layout does not depend on this value.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Caches the row views once per inflated layout, so binding needs no further lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rvItem;
        private ImageView ivLogo;
        private ImageView ivArrow;
        private TextView tvService;
        private TextView tvCompany;
        private TextView tvFare;
        private TextView tvWaitingCharge;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            rvItem = itemView.findViewById(R.id.rvItem);
            ivLogo = itemView.findViewById(R.id.ivLogo);
            ivArrow = itemView.findViewById(R.id.ivArrow);
            tvService = itemView.findViewById(R.id.tvService);
            tvCompany = itemView.findViewById(R.id.tvCompany);
            tvFare = itemView.findViewById(R.id.tvFare);
            tvWaitingCharge = itemView.findViewById(R.id.tvWaitingCharge);
        }
    }
}
