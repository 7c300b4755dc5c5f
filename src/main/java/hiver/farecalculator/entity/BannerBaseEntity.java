/*
 * Holds a banner payload parsed by Gson: a list of banner items, an Integer version, a nested
 * group of service links and an image string. Each field is bound to its JSON key through
 * SerializedName, so the Java names can change without breaking parsing. Getters and setters only
 * store and return references, and a key absent from the JSON leaves its field null.
 */
package hiver.farecalculator.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BannerBaseEntity {

  @SerializedName("banner")
  private ArrayList<BannerEntity> bannerEntities;

  @SerializedName("version")
  private Integer version;

  @SerializedName("service_url")
  private ServiceUrlEntity serviceUrlEntity;

  @SerializedName("update_image")
  private String updateImage;

  public Integer getVersion() {
    return version;
  }

  public String getUpdateImage() {
    return updateImage;
  }

  public ServiceUrlEntity getServiceUrlEntity() {
    return serviceUrlEntity;
  }

  public ArrayList<BannerEntity> getBannerEntities() {
    return bannerEntities;
  }

  public void setVersion(Integer version) {
    this.version = version;
  }

  public void setUpdateImage(String updateImage) {
    this.updateImage = updateImage;
  }

  public void setServiceUrlEntity(ServiceUrlEntity serviceUrlEntity) {
    this.serviceUrlEntity = serviceUrlEntity;
  }

  public void setBannerEntities(ArrayList<BannerEntity> bannerEntities) {
    this.bannerEntities = bannerEntities;
  }
}
