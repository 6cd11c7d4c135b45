/*
 * Shows a poll's results as one horizontal bar per option, each bar's width scaled by that
 * option's vote percentage. onCreate reads the Poll from the intent extra "object" into a static
 * field and sets up the toolbar. It then works out barMaxWidth from the display width and calls
 * showResults, which inflates one horizontalbar row per option into resultLayout. An option with
 * status "YES" is starred, and the thank-you text shows. Both the toolbar arrow and the back key
 * lead to PollQuestionsActivity.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.model.Poll;

public class PollResultActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of this activity; each onCreate overwrites it with
     * the poll from its own intent.
     */
    static Poll poll;
    /**
     * A field rather than a local, so the loops in onCreate and showResults both use it as their
     * counter.
     */
    int index;
    LinearLayout resultLayout;
    TextView questionView;
    TextView participationView;
    /**
     * Pixel width available to a bar; onCreate must set it before showResults runs.
     */
    int barMaxWidth;
    View barView;
    Context context;
    /**
     * Only ever set to true, so once an option with status YES is seen it stays true for the life
     * of the activity.
     */
    boolean hasSelectedOption = false;

    public void showResults() {
        // Clearing first means a second call replaces the bars instead of adding a second set.
        resultLayout.removeAllViews();
        for (index = 0; index < poll.getOptions().size(); index++) {
            View horizontalbar = getLayoutInflater().inflate(R.layout.horizontalbar, null);

            TextView optionsView = (TextView) horizontalbar.findViewById(R.id.options);
            optionsView.setText(poll.getOptions().get(index).getOption());
            // Status "YES" in any letter case adds a trailing " *" to the option text and turns on
            // the thank-you message below.
            if (poll.getOptions().get(index).getStatus().equalsIgnoreCase("YES")) {
                optionsView.setText(optionsView.getText().toString() + " *");
                hasSelectedOption = true;
            }

            TextView percentageView = (TextView) horizontalbar.findViewById(R.id.perc);
            // The votes value is shown as is with a percent sign, so it already holds a
            // percentage.
            percentageView.setText(poll.getOptions().get(index).getVotes() + "%");

            final int percHeight = percentageView.getMeasuredHeight();
            final int percWidth = percentageView.getMeasuredWidth();

            barView = horizontalbar.findViewById(R.id.bar);
            // The switch has only a default branch, so every option takes it.
            switch (index) {
                default:
                    // With a 1080 px display, barMaxWidth is 890, so wid is 840.
                    int wid = barMaxWidth - 50;
                    // votes must be a whole-number string or parseInt throws. Multiplying before
                    // dividing keeps integer precision: wid 840 with votes "25" gives 840 * 25 /
                    // 100 = 210.
                    int customWidth = (wid * Integer.parseInt(poll.getOptions().get(index).getVotes())) / 100;
                    // The extra 5 px keeps a 0% option visible as a 5 px bar; 100% gives 845 px
                    // when wid is 840.
                    barView.getLayoutParams().width = customWidth + 5;
            }
            resultLayout.addView(horizontalbar);
        }
        if (hasSelectedOption) {
            participationView.setText("Thank you for participating!");
        }

        // A hidden spacer view; the catch branch below runs only if adding it throws.
        TextView space = new TextView(context);
        space.setLayoutParams(new RadioGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        space.setPadding(2, 2, 2, 2);
        space.setVisibility(View.GONE);

        RelativeLayout ll = new RelativeLayout(context);
        ll.setLayoutParams(new RadioGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        try {
            resultLayout.addView(space);
        } catch (Exception e) {
            // Builds a centred "Back to Polls" text view that finishes this activity when tapped.
            TextView backTv = new TextView(context);


            LinearLayout alignright = new LinearLayout(context);
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);
            int width = metrics.widthPixels;

            alignright.setLayoutParams(new RadioGroup.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
            int wmx = (width / 2) - 75;
            alignright.setPadding(0, 10, 0, 0);
            alignright.setGravity(Gravity.CENTER);

            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(2, 2, 2, 2);

            backTv.setLayoutParams(params);
            backTv.setPadding(20, 0, 20, 0);
            backTv.setText("Back to Polls");
            // Converts 40 dp to pixels, rounding to nearest: at density 2.0 this gives (int) 80.5
            // = 80.
            int pixels = (int) (40 * getResources().getDisplayMetrics().density + 0.5f);
            backTv.setHeight(pixels);
            backTv.setTypeface(null, Typeface.BOLD);
            backTv.setGravity(Gravity.CENTER);

            alignright.addView(backTv);

            ll.addView(alignright);
            resultLayout.addView(ll);
            backTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and then the poll question list is started.
        super.onBackPressed();
        Intent intent = new Intent(context, PollQuestionsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.yellow));
        }
        setContentView(R.layout.activity_poll_result);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView mTitle = (TextView) findViewById(R.id.toolbar_title);
        mTitle.setText("Poll Results");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the question list before finishing, as the back key does, though in the
                // reverse order.
                Intent intent = new Intent(context, PollQuestionsActivity.class);
                startActivity(intent);
                finish();
            }
        });


        participationView = (TextView) findViewById(R.id.partTv);

        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        questionView = (TextView) findViewById(R.id.question);
        // The extra must be a Poll or the cast fails; the loop below reads its options straight
        // away.
        poll = (Poll) getIntent().getSerializableExtra("object");

        for (index = 0; index < poll.getOptions().size(); index++) {
            System.out.println("hi Intent Sq_status_checker : " + poll.getOptions().get(index).getStatus());
        }

        questionView.setText(poll.getQuestion());

        // Screen width minus margins is the maximum width of a result bar
        barMaxWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Takes 40 and then 150 px off the display width, so 1080 becomes 890.
        barMaxWidth = barMaxWidth - 40;
        barMaxWidth = barMaxWidth - 150;

        showResults();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports this screen to the app-wide tracker each time the activity comes to the front.
        MyApp.getInstance().trackScreen("Poll Result Screen");
    }
}
