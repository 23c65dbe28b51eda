/*
 * Stand-in for the radio player library's listener (co.mobiwise.library), which no registry here
 * serves: the callbacks that RadioManager sends.
 */
package co.mobiwise.library;

public interface RadioListener {

    void onRadioConnected();

    void onRadioStarted();

    void onRadioStopped();

    void onMetaDataReceived(String key, String value);
}
