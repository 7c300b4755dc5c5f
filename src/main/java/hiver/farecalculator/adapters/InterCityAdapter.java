/*
 * Shows a list of city or route names and reports taps back to the caller through OnCityClicked,
 * passing the whole entity of the tapped row. The caller supplies both the list and the listener
 * at construction, and the adapter reads the list by position without changing it.
 */
package hiver.farecalculator.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hiver.farecalculator.R;
import hiver.farecalculator.entity.InterBusRouteEntity;

import java.util.ArrayList;

public class InterCityAdapter extends RecyclerView.Adapter<InterCityAdapter.MyViewHolder> {


    private Context context;
    private OnCityClicked onCityClicked;
    private ArrayList<InterBusRouteEntity> routeEntities;

    public InterCityAdapter(Context context, ArrayList<InterBusRouteEntity> routeEntities, OnCityClicked onCityClicked) {
        this.context = context;
        this.routeEntities = routeEntities;
        this.onCityClicked = onCityClicked;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_name, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        final InterBusRouteEntity routeEntity = routeEntities.get(position);
        holder.tvName.setText(routeEntity.getName());

        // The listener sits on the name text, not the whole row, so only taps on the text fire it;
        // it captures this bind's entity, and a later bind of the holder replaces it.
        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCityClicked.getCity(routeEntity);
            }
        });
    }

    /**
     * Implemented by the host; getCity receives the entity of the tapped row.
     */
    public interface OnCityClicked {
        void getCity(InterBusRouteEntity routeEntity);
    }

    @Override
    public int getItemCount() {
        return routeEntities.size();
    }

    /**
     * Each position is its own view type, so holders are reused only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            tvName = itemView.findViewById(R.id.tvName);

        }
    }
}
