/*
 * Declares the ride-sharing presenter and view pair: the presenter is asked for services, and the
 * view receives them through updateServiceList.
 */
package hiver.farecalculator.ui.ridesharing;

import hiver.farecalculator.entity.ServiceModelEntity;
import hiver.farecalculator.ui.BasePresenter;
import hiver.farecalculator.ui.BaseView;

import java.util.ArrayList;

public interface RideSharingContract {
    interface HomePresenter extends BasePresenter {
        void getServiceList();
    }

    interface HomeView extends BaseView {
        void updateServiceList(ArrayList<ServiceModelEntity> serviceList);
    }
}
