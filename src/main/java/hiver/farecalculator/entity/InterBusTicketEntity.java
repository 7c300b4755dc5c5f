/*
 * Describes one bus ticket offer parsed by Gson, with every value, price included, kept as the raw
 * JSON string. Callers must parse values before any arithmetic and handle null for keys missing
 * from the response. Accessor names drop the fields' m prefix.
 */
package hiver.farecalculator.entity;

import com.google.gson.annotations.SerializedName;

public class InterBusTicketEntity {

  @SerializedName("booking_url")
  private String mBookingUrl;

  @SerializedName("bus_name")
  private String mBusName;

  @SerializedName("id")
  private String mId;

  @SerializedName("model")
  private String mModel;

  /**
   * Price stays text, so a value such as "450" has to be converted, for example with
   * Integer.parseInt, which throws on non-numeric text, before it can be compared or summed.
   */
  @SerializedName("price")
  private String mPrice;

  @SerializedName("route")
  private String mRoute;

  @SerializedName("type")
  private String mType;

  public String getBookingUrl() {
    return mBookingUrl;
  }

  public void setBookingUrl(String mBookingUrl) {
    this.mBookingUrl = mBookingUrl;
  }

  public String getBusName() {
    return mBusName;
  }

  public void setBusName(String mBusName) {
    this.mBusName = mBusName;
  }

  public String getId() {
    return mId;
  }

  public void setId(String mId) {
    this.mId = mId;
  }

  public String getModel() {
    return mModel;
  }

  public void setModel(String mModel) {
    this.mModel = mModel;
  }

  public String getPrice() {
    return mPrice;
  }

  public void setPrice(String mPrice) {
    this.mPrice = mPrice;
  }

  public String getRoute() {
    return mRoute;
  }

  public void setRoute(String mRoute) {
    this.mRoute = mRoute;
  }

  public String getType() {
    return mType;
  }

  public void setType(String mType) {
    this.mType = mType;
  }
}
