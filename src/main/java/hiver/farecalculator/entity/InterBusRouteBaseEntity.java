/*
 * Wraps a Gson-parsed route response: the count arrives as a string rather than a number, next to
 * the list of route entries, and nothing here checks that the two agree.
 */
package hiver.farecalculator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InterBusRouteBaseEntity {

  @SerializedName("count")
  private String count;

  @SerializedName("route")
  private ArrayList<InterBusRouteEntity> routeEntities;

  public String getCount() {
    return count;
  }

  public ArrayList<InterBusRouteEntity> getRouteEntities() {
    return routeEntities;
  }

  public void setCount(String count) {
    this.count = count;
  }

  public void setRouteEntities(ArrayList<InterBusRouteEntity> routeEntities) {
    this.routeEntities = routeEntities;
  }
}
