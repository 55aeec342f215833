/*
 * Stand-in for the in-app billing client.
 * No billing service runs here: every request answers that billing is unavailable,
 * and nothing is ever owned.
 */
package eu.melneto.invoicer.util;

public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isSuccess() {
        return mResponse == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public String toString() {
        return "IabResult: " + mMessage + " (response: " + mResponse + ")";
    }
}
