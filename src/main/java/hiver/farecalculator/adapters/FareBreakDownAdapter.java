/*
 * Binds each ServiceModelEntity of the given list to one item_fare_breakdown row of a
 * RecyclerView. onCreateViewHolder inflates a row and its holder finds the three child views once;
 * onBindViewHolder then fills them from the entity at that position.
 */
package hiver.farecalculator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hiver.farecalculator.R;
import hiver.farecalculator.entity.ServiceModelEntity;

import java.util.ArrayList;

/**
 * Rows of the fare info screen: each service's logo, name and fare breakdown text.
 */
public class FareBreakDownAdapter extends RecyclerView.Adapter<FareBreakDownAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<ServiceModelEntity> serviceList;

    public FareBreakDownAdapter(Context context, ArrayList<ServiceModelEntity> serviceList) {
        this.context = context;
        this.serviceList = serviceList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_fare_breakdown, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ServiceModelEntity serviceModel = serviceList.get(position);
        // getLogo is a drawable resource id, so the image is set directly without any loading.
        holder.ivLogo.setImageResource(serviceModel.getLogo());
        holder.tvService.setText(serviceModel.getName());
        holder.tvBreakdown.setText(serviceModel.getBreakdown());
    }

    @Override
    public int getItemCount() {
        // Size of the list that was handed in; the adapter keeps no copy of it.
        return serviceList.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per inflated row and reused each time the row is bound again.
         */
        private ImageView ivLogo;
        private TextView tvService;
        private TextView tvBreakdown;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            ivLogo = itemView.findViewById(R.id.ivLogo);
            tvService = itemView.findViewById(R.id.tvService);
            tvBreakdown = itemView.findViewById(R.id.tvBreakdown);
        }
    }
}
