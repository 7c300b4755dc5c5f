package hiver.farecalculator.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one element of the banner array: the image to show, and the page a tap opens
 * with its title.
 */
public class BannerEntity {

  @SerializedName("title")
  private String title;

  @SerializedName("image")
  private String image;

  @SerializedName("link")
  private String link;

  public String getTitle() {
    return title;
  }

  public String getImage() {
    return image;
  }

  public String getLink() {
    return link;
  }
}
