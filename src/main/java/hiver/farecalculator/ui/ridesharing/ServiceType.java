/*
 * Declares one method that reports a service type as an int.
 */
package hiver.farecalculator.ui.ridesharing;

public interface ServiceType {
    int getServiceType();
}
