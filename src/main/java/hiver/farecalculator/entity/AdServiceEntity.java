package hiver.farecalculator.entity;

import hiver.farecalculator.ui.ridesharing.ServiceType;

/**
 * The custom ad row of a service list; service type 1 makes the adapters draw it as the ad.
 */
public class AdServiceEntity implements ServiceType {

  private String imageUrl;

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  @Override
  public int getServiceType() {
    return 1;
  }
}
