package hiver.farecalculator.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one element of the route array: the id the ticket request sends and the name the
 * pickers show.
 */
public class InterBusRouteEntity {

  @SerializedName("id")
  private String id;

  @SerializedName("name")
  private String name;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }
}
