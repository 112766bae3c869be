/*
 * Stand-in for the rating dialog library (com.stepstone.apprating:app-rating), which no reachable
 * registry serves: only what this app calls, written from its callers.
 */
package com.stepstone.apprating.listener;

/**
 * Implemented by the activity that shows an AppRatingDialog.
 */
public interface RatingDialogListener {
    void onPositiveButtonClicked(int rating, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
