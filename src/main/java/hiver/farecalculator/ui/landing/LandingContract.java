/*
 * Declares the landing screen's roles: the presenter asks an interactor for the service sections,
 * the interactor hands the list back through the listener, and the presenter pushes section lists,
 * banners and the update image to the view.
 */
package hiver.farecalculator.ui.landing;

import android.content.Context;

import hiver.farecalculator.entity.BannerEntity;
import hiver.farecalculator.ui.BasePresenter;
import hiver.farecalculator.ui.BaseView;
import hiver.farecalculator.ui.landing.entity.LandingDataEntity;

import java.util.ArrayList;

public interface LandingContract {
    interface LandingPresenter extends BasePresenter{
        void getServiceList();
        void getBannerData ();

    }

    interface LandingInteractor{
        void getServiceList(Context context, LandingInteractorListener landingInteractorListener);
    }

    /**
     * Callback the interactor uses to deliver the finished section list.
     */
    interface LandingInteractorListener {
        void onServiceListGetListener(ArrayList<LandingDataEntity> serviceList);
    }

    interface LandingView extends BaseView{
        void updateServiceList(ArrayList<LandingDataEntity> serviceList);

        void updateBannerList(ArrayList<BannerEntity> bannerEntities);

        void showUpdateAppDialog(String updateImage);
    }
}
