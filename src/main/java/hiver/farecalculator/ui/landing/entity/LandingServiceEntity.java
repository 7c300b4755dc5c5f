package hiver.farecalculator.ui.landing.entity;

/**
 * One tile of a landing section: its title, which also picks the screen a tap opens, and its
 * logo drawable id.
 */
public class LandingServiceEntity {

    private String title;
    private int logo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }
}
