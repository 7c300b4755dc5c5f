/*
 * Lets a presenter release its view when the screen is destroyed.
 */
package hiver.farecalculator.ui;

public interface BasePresenter {

    void onDestroy();
}
