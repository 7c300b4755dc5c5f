/*
 * Wraps a Gson-parsed ticket response: a string count plus the ticket list from the "ticket" key,
 * stored independently, so the count need not equal the list size.
 */
package hiver.farecalculator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InterBusTicketBaseEntity {

  @SerializedName("count")
  private String count;

  @SerializedName("ticket")
  private ArrayList<InterBusTicketEntity> ticketEntities;

  public String getCount() {
    return count;
  }

  public ArrayList<InterBusTicketEntity> getTicketEntities() {
    return ticketEntities;
  }

  public void setCount(String count) {
    this.count = count;
  }

  public void setTicketEntities(ArrayList<InterBusTicketEntity> ticketEntities) {
    this.ticketEntities = ticketEntities;
  }
}
