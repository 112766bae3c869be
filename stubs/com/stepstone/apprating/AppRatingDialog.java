/*
 * Stand-in for the rating dialog library (com.stepstone.apprating:app-rating), which no reachable
 * registry serves: only what this app calls, written from its callers.
 */
package com.stepstone.apprating;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.List;

/**
 * A dialog with five stars, the note for the chosen star, a title, a description and an optional
 * comment. Its buttons call the activity's RatingDialogListener.
 */
public class AppRatingDialog {
    /**
     * A plain AlertDialog is kept and shown, where the library's AppRatingDialog is a dialog
     * fragment, so here the dialog is not restored when the activity is recreated.
     */
    private final AlertDialog dialog;

    private AppRatingDialog(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private String positiveText, negativeText, title, description, hint;
        private List<String> notes;
        private int defaultRating, starColor, noteColor, titleColor, descriptionColor, hintColor, windowAnimation;
        private boolean commentEnabled, cancelable = true, canceledOnTouchOutside = true;

        public Builder setPositiveButtonText(String text) { positiveText = text; return this; }
        public Builder setNegativeButtonText(String text) { negativeText = text; return this; }
        public Builder setNoteDescriptions(List<String> notes) { this.notes = notes; return this; }
        public Builder setDefaultRating(int rating) { defaultRating = rating; return this; }
        public Builder setTitle(String title) { this.title = title; return this; }
        public Builder setDescription(String description) { this.description = description; return this; }
        public Builder setCommentInputEnabled(boolean enabled) { commentEnabled = enabled; return this; }
        public Builder setStarColor(int colorRes) { starColor = colorRes; return this; }
        public Builder setNoteDescriptionTextColor(int colorRes) { noteColor = colorRes; return this; }
        public Builder setTitleTextColor(int colorRes) { titleColor = colorRes; return this; }
        public Builder setDescriptionTextColor(int colorRes) { descriptionColor = colorRes; return this; }
        public Builder setHint(String hint) { this.hint = hint; return this; }
        public Builder setHintTextColor(int colorRes) { hintColor = colorRes; return this; }
        public Builder setWindowAnimation(int style) { windowAnimation = style; return this; }
        public Builder setCancelable(boolean cancelable) { this.cancelable = cancelable; return this; }
        public Builder setCanceledOnTouchOutside(boolean cancel) { canceledOnTouchOutside = cancel; return this; }

        /**
         * The activity must implement RatingDialogListener.
         */
        public AppRatingDialog create(FragmentActivity activity) {
            final RatingDialogListener listener = (RatingDialogListener) activity;
            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);
            int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
            content.setPadding(padding, padding, padding, padding);

            TextView titleView = text(activity, title, titleColor);
            titleView.setTextSize(20);
            content.addView(titleView);
            content.addView(text(activity, description, descriptionColor));

            final RatingBar stars = new RatingBar(activity);
            stars.setNumStars(5);
            stars.setStepSize(1);
            stars.setRating(defaultRating);
            if (starColor != 0) {
                stars.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, starColor)));
            }
            LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            content.addView(stars, wrap);

            final TextView note = text(activity, noteFor(defaultRating), noteColor);
            content.addView(note);
            stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar bar, float rating, boolean fromUser) {
                    note.setText(noteFor(Math.round(rating)));
                }
            });

            final EditText comment = new EditText(activity);
            comment.setHint(hint);
            if (hintColor != 0) {
                comment.setHintTextColor(ContextCompat.getColor(activity, hintColor));
            }
            if (commentEnabled) {
                content.addView(comment);
            }

            // No neutral button is built, so onNeutralButtonClicked is never called, unlike the
            // library, which offers one through setNeutralButtonText.
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setView(content)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onPositiveButtonClicked(Math.round(stars.getRating()), comment.getText().toString());
                        }
                    })
                    .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            listener.onNegativeButtonClicked();
                        }
                    })
                    .create();
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (windowAnimation != 0) {
                dialog.getWindow().getAttributes().windowAnimations = windowAnimation;
            }
            return new AppRatingDialog(dialog);
        }

        private String noteFor(int rating) {
            return notes != null && rating >= 1 && rating <= notes.size() ? notes.get(rating - 1) : "";
        }

        private static TextView text(FragmentActivity activity, String text, int colorRes) {
            TextView view = new TextView(activity);
            view.setText(text);
            if (colorRes != 0) {
                view.setTextColor(ContextCompat.getColor(activity, colorRes));
            }
            return view;
        }
    }
}
