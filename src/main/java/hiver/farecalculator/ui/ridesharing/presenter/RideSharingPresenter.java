/*
 * Fetches ride-sharing services from the FareServices singleton, using the view's activity, and
 * hands them straight back to the view; once onDestroy clears the view, getServiceList does
 * nothing.
 */
package hiver.farecalculator.ui.ridesharing.presenter;

import hiver.farecalculator.ui.ridesharing.RideSharingContract;
import hiver.farecalculator.utils.FareServices;

public class RideSharingPresenter implements RideSharingContract.HomePresenter {

    private RideSharingContract.HomeView mView;

    public RideSharingPresenter(RideSharingContract.HomeView view) {
        this.mView = view;
    }

    @Override
    public void getServiceList() {
        if (mView != null) {
            mView.updateServiceList(FareServices.getInstance(mView.getActivity()).getRideSharingServicesList());
        }
    }

    @Override
    public void onDestroy() {
        mView = null;
    }
}
