/*
 * Holds one landing-screen section: an English and a Bn title, a colour string, a flag for showing
 * more, and the service tiles it lists. Every instance reports service type 0.
 */
package hiver.farecalculator.ui.landing.entity;

import hiver.farecalculator.ui.ridesharing.ServiceType;

import java.util.ArrayList;

public class LandingDataEntity implements ServiceType{

    private String titleEn;
    private String titleBn;
    private String colorCode;
    private boolean hasMoreService;
    private ArrayList<LandingServiceEntity> dataList;

    public String getTitleEn() {
        return titleEn;
    }

    public void setTitleEn(String titleEn) {
        this.titleEn = titleEn;
    }

    public String getTitleBn() {
        return titleBn;
    }

    public void setTitleBn(String titleBn) {
        this.titleBn = titleBn;
    }

    public String getColorCode() {
        return colorCode;
    }

    public void setColorCode(String colorCode) {
        this.colorCode = colorCode;
    }

    /**
     * The setter is named setHasMore while the getter is hasMoreService; both use the same field.
     */
    public void setHasMore(boolean hasMoreService) {
        this.hasMoreService = hasMoreService;
    }

    public boolean hasMoreService() {
        return hasMoreService;
    }

    public ArrayList<LandingServiceEntity> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<LandingServiceEntity> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getServiceType() {
        // Constant for every section, so anything switching on ServiceType treats all instances of
        // this class alike.
        return 0;
    }
}
