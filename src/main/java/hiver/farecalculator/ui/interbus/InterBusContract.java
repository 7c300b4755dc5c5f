/*
 * Defines the contract between the inter-district bus screen and its presenter: the presenter
 * fetches routes and tickets and pushes the results back through the view's start, end,
 * ticket-list and error callbacks.
 */
package hiver.farecalculator.ui.interbus;

import hiver.farecalculator.entity.InterBusRouteEntity;
import hiver.farecalculator.entity.InterBusTicketEntity;
import hiver.farecalculator.ui.BasePresenter;
import hiver.farecalculator.ui.BaseView;

import java.util.ArrayList;

public interface InterBusContract  {
    interface InterBusView extends BaseView {
        void updateStartFromData(ArrayList<InterBusRouteEntity> routeList);

        void updateEndToData(ArrayList<InterBusRouteEntity> routeList);

        void updateTicketList(ArrayList<InterBusTicketEntity> ticketEntityList);

        void onError();
    }

    interface InterBusPresenter extends BasePresenter {
        void getRouteList();

        void getTicketList(String startFrom, String endTo);
    }
}
