// Stands in for the shrunk rating dialog library (b_2 the dialog, b_2.a_2 its builder, b_2.a_2.a_3 the feedback listener).
package com.b.a;

import android.app.Dialog;
import android.content.Context;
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        setTitle(builder.title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1.0F);
        layout.addView(ratingBar);
        TextView formTitleView = new TextView(context);
        formTitleView.setText(builder.formTitle);
        layout.addView(formTitleView);
        final EditText feedbackView = new EditText(context);
        feedbackView.setHint(builder.feedbackHint);
        layout.addView(feedbackView);
        View.OnClickListener close = v -> dismiss();
        layout.addView(button(builder.positiveText, close));
        layout.addView(button(builder.negativeText, close));
        layout.addView(button(builder.submitText, v -> {
            String feedback = feedbackView.getText().toString().trim();
            if (!feedback.isEmpty()) {
                builder.listener.a(feedback);
                dismiss();
            }
        }));
        layout.addView(button(builder.cancelText, close));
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
        a_3 listener;

        public a_2(Context context) {
            this.context = context;
        }

        // threshold and session: the stand-in always shows the feedback form.
        public a_2 a(float threshold) {
            return this;
        }

        public a_2 a(int session) {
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
