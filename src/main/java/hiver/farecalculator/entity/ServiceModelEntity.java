/*
 * Describes one fare provider as a value object filled by a single constructor call. Only fare has
 * a setter, so a computed fare can be written back after construction while every other value
 * stays as given. It implements ServiceType and reports type 0 for every instance, whatever its
 * isRideSharingService flag says.
 */
package hiver.farecalculator.entity;

import hiver.farecalculator.ui.ridesharing.ServiceType;

public class ServiceModelEntity implements ServiceType {

  private String name;
  private String company;
  private String appPackage;
  private String phone;
  private String waiting;
  private String breakdown;
  private int logo;
  private int fare;
  /**
   * Stored and exposed only through getShouldCalculate; nothing in this class acts on it, so any
   * decision to compute a fare happens in the caller.
   */
  private boolean shouldCalculate;
  private boolean isRideSharingService;

  public ServiceModelEntity(String name, String company, String appPackage, String phone,
                            String waiting, String breakdown, int logo, int fare, boolean shouldCalculate,
                            boolean isRideSharingService) {
    this.name = name;
    this.company = company;
    this.appPackage = appPackage;
    this.phone = phone;
    this.waiting = waiting;
    this.breakdown = breakdown;
    this.logo = logo;
    this.fare = fare;
    this.shouldCalculate = shouldCalculate;
    this.isRideSharingService = isRideSharingService;
  }

  public String getName() {
    return name;
  }

  public String getCompany() {
    return company;
  }

  public String getAppPackage() {
    return appPackage;
  }

  public String getPhone() {
    return phone;
  }

  public String getWaiting() {
    return waiting;
  }

  public String getBreakdown() {
    return breakdown;
  }

  public int getLogo() {
    return logo;
  }

  public boolean getShouldCalculate() {
    return shouldCalculate;
  }

  public int getFare() {
    return fare;
  }

  public void setFare(int fare) {
    this.fare = fare;
  }

  public boolean isRideSharingService() {
    return isRideSharingService;
  }

  /**
   * Returns the constant 0 whatever isRideSharingService holds, so code that dispatches on
   * getServiceType treats every instance of this class as the same type.
   */
  @Override
  public int getServiceType() {
    return 0;
  }

}
