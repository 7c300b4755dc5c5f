/*
 * Binds a list of intercity bus tickets into card rows, each showing bus name, a route label,
 * type, price and optional route and model lines. The start and end of the route label come from
 * the adapter, not from each ticket: setStart and setEnd store them, and every row reads the same
 * two values when it is bound. Both setters therefore need to run before the list is shown or
 * rebound. The card background is chosen from the ticket type.
 */
package hiver.farecalculator.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import hiver.farecalculator.R;
import hiver.farecalculator.entity.InterBusTicketEntity;

import java.util.ArrayList;

public class InterBusTicketAdapter extends RecyclerView.Adapter<InterBusTicketAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<InterBusTicketEntity> ticketEntities;
    /**
     * Shared by every row and null until setStart is called; string concatenation would then print
     * null in the route label.
     */
    private String start;
    private String end;

    public InterBusTicketAdapter(Context context, ArrayList<InterBusTicketEntity> ticketEntities) {
        this.context = context;
        this.ticketEntities = ticketEntities;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ticket_list, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, int position) {

        final InterBusTicketEntity ticketEntity = ticketEntities.get(position);

        holder.tvBusName.setText(ticketEntity.getBusName());
        // Example: start A and end B give A, a space, the localized to word, a space, then B.
        String route = start + " " + context.getString(R.string.to) + " " + end;
        holder.tvStartEnd.setText(route);
        holder.tvBusType.setText(ticketEntity.getType());
        String price = context.getString(R.string.bdt) + " " + ticketEntity.getPrice();
        holder.tvPrice.setText(price);

        // Empty or null hides the line with GONE so it takes no space; the VISIBLE branch is
        // needed because an earlier bind may have hidden this holder's view.
        if (TextUtils.isEmpty(ticketEntity.getRoute())) {
            holder.tvBusRoute.setVisibility(View.GONE);
        } else {
            holder.tvBusRoute.setVisibility(View.VISIBLE);
            holder.tvBusRoute.setText(ticketEntity.getRoute());
        }

        if (TextUtils.isEmpty(ticketEntity.getModel())) {
            holder.tvBusModel.setVisibility(View.GONE);
        } else {
            holder.tvBusModel.setVisibility(View.VISIBLE);
            holder.tvBusModel.setText(ticketEntity.getModel());
        }

        // Only an exact, case-sensitive AC gets the AC background; any other type, such as ac,
        // falls to the non-AC one.
        if (ticketEntity.getType().equals("AC"))
            holder.cvTicket.setBackgroundResource(R.drawable.bg_ac_ticket);
        else
            holder.cvTicket.setBackgroundResource(R.drawable.bg_non_ac_ticket);
    }


    @Override
    public int getItemCount() {
        return ticketEntities.size();
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    /**
     * Returning the position makes each row its own view type, so RecyclerView reuses a holder
     * only for the same position; onCreateViewHolder ignores the value.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private CardView cvTicket;
        private TextView tvBusName;
        private TextView tvStartEnd;
        private TextView tvBusRoute;
        private TextView tvBusType;
        private TextView tvBusModel;
        private TextView tvPrice;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);

            cvTicket = itemView.findViewById(R.id.cvTicket);
            tvBusName = itemView.findViewById(R.id.tvBusName);
            tvStartEnd = itemView.findViewById(R.id.tvStartEnd);
            tvBusRoute = itemView.findViewById(R.id.tvBusRoute);
            tvBusModel = itemView.findViewById(R.id.tvBusModel);
            tvBusType = itemView.findViewById(R.id.tvBusType);
            tvPrice = itemView.findViewById(R.id.tvPrice);

        }
    }
}
