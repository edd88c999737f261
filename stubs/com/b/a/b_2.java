// Stands in for the shrunk rating dialog library (b_2 the dialog, b_2.a_2 its builder, b_2.a_2.a_3 the feedback listener).
// It counts the app's openings in its own preferences and shows on the one the builder names; a rating at or above
// the threshold opens the app's store page, one below it turns the dialog into the feedback form.
package com.b.a;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

public class b_2 extends Dialog {
    private final a_2 builder;

    b_2(a_2 builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    public void show() {
        SharedPreferences prefs = getContext().getSharedPreferences("rating_dialog", Context.MODE_PRIVATE);
        int launches = prefs.getInt("launches", 0) + 1;
        prefs.edit().putInt("launches", launches).apply();
        if (launches == builder.session) super.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(builder.title);
        layout.addView(titleView);
        final LinearLayout rateView = new LinearLayout(context);
        rateView.setOrientation(LinearLayout.VERTICAL);
        final RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1.0F);
        rateView.addView(ratingBar);
        final LinearLayout formView = new LinearLayout(context);
        formView.setOrientation(LinearLayout.VERTICAL);
        formView.setVisibility(View.GONE);
        TextView formTitleView = new TextView(context);
        formTitleView.setText(builder.formTitle);
        formView.addView(formTitleView);
        final EditText feedbackView = new EditText(context);
        feedbackView.setHint(builder.feedbackHint);
        formView.addView(feedbackView);
        View.OnClickListener close = v -> dismiss();
        rateView.addView(button(builder.positiveText, v -> {
            if (ratingBar.getRating() >= builder.threshold) {
                builder.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + builder.context.getPackageName())));
                dismiss();
            } else {
                rateView.setVisibility(View.GONE);
                formView.setVisibility(View.VISIBLE);
            }
        }));
        rateView.addView(button(builder.negativeText, close));
        formView.addView(button(builder.submitText, v -> {
            String feedback = feedbackView.getText().toString().trim();
            if (!feedback.isEmpty()) {
                builder.listener.a(feedback);
                dismiss();
            }
        }));
        formView.addView(button(builder.cancelText, close));
        layout.addView(rateView);
        layout.addView(formView);
        setContentView(layout);
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    public static class a_2 {
        final Context context;
        String title, positiveText, negativeText, formTitle, feedbackHint, submitText, cancelText;
        float threshold;
        int session;
        a_3 listener;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public a_2 a(int session) {
            this.session = session;
            return this;
        }

        public a_2 g(String title) {
            this.title = title;
            return this;
        }

        public a_2 e(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public a_2 f(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public a_2 d(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public a_2 c(String feedbackHint) {
            this.feedbackHint = feedbackHint;
            return this;
        }

        public a_2 b(String submitText) {
            this.submitText = submitText;
            return this;
        }

        public a_2 a(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public a_2 a(a_3 listener) {
            this.listener = listener;
            return this;
        }

        public b_2 a() {
            return new b_2(this);
        }

        public interface a_3 {
            void a(String feedback);
        }
    }
}
