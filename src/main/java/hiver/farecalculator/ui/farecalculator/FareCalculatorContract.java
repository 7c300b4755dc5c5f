/*
 * Pairs the fare calculator screen with its presenter: the presenter asks for a driving distance
 * between two coordinates and reports back through the view's result, no-result, manual-entry and
 * error callbacks.
 */
package hiver.farecalculator.ui.farecalculator;

import hiver.farecalculator.ui.BasePresenter;
import hiver.farecalculator.ui.BaseView;

public interface FareCalculatorContract {
    interface FareCalculatorView extends BaseView {
        void showResult(double distance, double duration);

        void calculateManually();

        void showNoResult();

        void saveDistanceTime(String distance, String time);

        void onDistanceError();
    }

    interface FareCalculatorPresenter extends BasePresenter {
        void getDistance(double sourceLat, double sourceLong, double destinationLat, double destinationLong);
    }
}
