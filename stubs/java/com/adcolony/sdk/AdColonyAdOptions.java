// Stand-in for AdColony's AdColonyAdOptions: the dialogs around a rewarded ad.
package com.adcolony.sdk;

public class AdColonyAdOptions {

    boolean confirmationDialog = false;
    boolean resultsDialog = false;

    public AdColonyAdOptions enableConfirmationDialog(boolean enable) {
        confirmationDialog = enable;
        return this;
    }

    public AdColonyAdOptions enableResultsDialog(boolean enable) {
        resultsDialog = enable;
        return this;
    }
}
