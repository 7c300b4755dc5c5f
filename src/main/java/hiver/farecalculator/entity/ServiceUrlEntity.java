/*
 * Groups the service links carried under BannerBaseEntity's "service_url" key. Gson fills each
 * String from its snake_case key, and any key missing from the JSON leaves that field null. The
 * getters and setters are plain pass-throughs with no validation or URL parsing.
 */
package hiver.farecalculator.entity;

import com.google.gson.annotations.SerializedName;

public class ServiceUrlEntity {

  @SerializedName("flight_url")
  private String flightUrl;

  @SerializedName("hotel_url")
  private String hotelUrl;

  /**
   * Train links come as two separate keys, one per zone; TrainBottomSheet reads its zone URLs
   * through the session manager's shared preferences, not from this object.
   */
  @SerializedName("train_east_zone_url")
  private String trainEastZoneUrl;

  @SerializedName("train_west_zone_url")
  private String trainWestZoneUrl;

  @SerializedName("travel_blog_url")
  private String travelBlogUrl;

  @SerializedName("station_map_url")
  private String stationMapUrl;

  @SerializedName("uber_url")
  private String uberUrl;

  public String getFlightUrl() {
    return flightUrl;
  }

  public void setFlightUrl(String flightUrl) {
    this.flightUrl = flightUrl;
  }

  public String getHotelUrl() {
    return hotelUrl;
  }

  public void setHotelUrl(String hotelUrl) {
    this.hotelUrl = hotelUrl;
  }

  public String getTravelBlogUrl() {
    return travelBlogUrl;
  }

  public void setTravelBlogUrl(String travelBlogUrl) {
    this.travelBlogUrl = travelBlogUrl;
  }

  public String getStationMapUrl() {
    return stationMapUrl;
  }

  public void setStationMapUrl(String stationMapUrl) {
    this.stationMapUrl = stationMapUrl;
  }

  public String getTrainEastZoneUrl() {
    return trainEastZoneUrl;
  }

  public void setTrainEastZoneUrl(String trainEastZoneUrl) {
    this.trainEastZoneUrl = trainEastZoneUrl;
  }

  public String getTrainWestZoneUrl() {
    return trainWestZoneUrl;
  }

  public void setTrainWestZoneUrl(String trainWestZoneUrl) {
    this.trainWestZoneUrl = trainWestZoneUrl;
  }

  public String getUberUrl() {
    return uberUrl;
  }

  public void setUberUrl(String uberUrl) {
    this.uberUrl = uberUrl;
  }
}
