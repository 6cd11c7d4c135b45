/*
 * Shows one poll question with its options, lets the user pick an option and posts the pick to
 * polls_submit.php through Volley. The poll arrives as a Serializable extra and is kept in a
 * static field, along with its list position, so the response listener can update it in place. On
 * a successful reply each option takes the votes and fields the server returns. The updated poll
 * becomes this screen's result, the result screen opens and this one finishes. Back and the
 * toolbar arrow both return to the question list.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.adapter.PollOptionAdapter;
import com.elvavan.scrossapp.model.Poll;
import com.elvavan.scrossapp.model.PollOption;
import com.elvavan.scrossapp.util.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubmitAnswerActivity extends AppCompatActivity {
    /**
     * Static, so shared by every instance: onCreate overwrites it, and the response listener reads
     * whichever poll was loaded last.
     */
    static Poll poll;
    /**
     * Also static; read from the "position" extra in onCreate and handed back in the result intent
     * so the caller can tell which list entry changed.
     */
    static int position;
    Context context;
    Button submitButton;
    TextView questionView;
    ListView optionList;
    PollOptionAdapter adapter;
    ArrayList<PollOption> options;
    /**
     * Holds the id of the chosen option; the empty string means nothing is chosen and blocks
     * submission.
     */
    String selectedOption = "";

    /**
     * A failed submit request only shows a toast; the button stays visible, so the user can try
     * again.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(SubmitAnswerActivity.this.context, "Please check your Internet Connection and try again   ", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * requestType lets one factory serve several requests, but only type 2, the submit request, is
     * handled; a reply for any other type is ignored.
     */
    private Response.Listener<JSONObject> createResponseListener(final int requestType) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (requestType == 2) {
                    try {
                        JSONArray dataArray = response.getJSONArray("data");
                        // The server's message, if the first entry carries one, is shown whether
                        // or not the submit succeeded. An empty data array makes getJSONObject(0)
                        // throw, the empty catch below swallows it and nothing else happens.
                        if (dataArray.getJSONObject(0).has("message")) {
                            Toast.makeText(SubmitAnswerActivity.this.context, dataArray.getJSONObject(0).getString("message") + "  ", Toast.LENGTH_LONG).show();
                        }
                        if (response.getString("success").equals("true")) {
                            // Hidden rather than removed, so the layout keeps its space while the
                            // screen is left.
                            SubmitAnswerActivity.this.submitButton.setVisibility(View.INVISIBLE);
                            JSONArray resultArray = response.getJSONArray("data");
                            // Entries are matched to options by index: entry 0 updates option 0,
                            // entry 1 option 1. A reply with more entries than the poll has
                            // options throws from get(index) after the earlier options were
                            // already changed, and the catch then skips the result and navigation.
                            for (int index = 0; index < resultArray.length(); index++) {
                                JSONObject optionObject = resultArray.getJSONObject(index);
                                SubmitAnswerActivity.poll.getOptions().get(index).setVotes(optionObject.getString("sqo_votes"));
                                SubmitAnswerActivity.poll.getOptions().get(index).setOption(optionObject.getString("sqo_options"));
                                // The id receives sqo_id, which is the same field the option
                                // click handler reads as the option id sent as "optionid".
                                SubmitAnswerActivity.poll.getOptions().get(index).setId(optionObject.getString("sqo_id"));
                                SubmitAnswerActivity.poll.getOptions().get(index).setStatus(optionObject.getString("sqo_status"));
                                SubmitAnswerActivity.poll.getOptions().get(index).setResponses(optionObject.getString("sq_responses"));
                                // Set on every pass; the poll-level response count ends up as the
                                // last entry's sq_responses.
                                SubmitAnswerActivity.poll.setSubmitted(true);
                                SubmitAnswerActivity.poll.setPollStatus("Yes");
                                SubmitAnswerActivity.poll.setResponses(optionObject.getString("sq_responses"));
                            }
                        } else {
                            // A rejected answer leaves the question open, with the server's message.
                            return;
                        }
                        // Carries the updated poll and its position back to the caller under
                        // result code 100; setResult runs before finish, so the caller receives
                        // it.
                        Intent intent = new Intent();
                        intent.putExtra("result", SubmitAnswerActivity.poll);
                        intent.putExtra("position", SubmitAnswerActivity.position);
                        SubmitAnswerActivity.this.setResult(100, intent);
                        Intent resultScreenIntent = new Intent(SubmitAnswerActivity.this, PollResultActivity.class);
                        resultScreenIntent.putExtra("object", SubmitAnswerActivity.poll);
                        // The result screen gets the updated poll under "object", the same key
                        // this screen reads its own poll from.
                        SubmitAnswerActivity.this.startActivity(resultScreenIntent);
                        SubmitAnswerActivity.this.finish();
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    /**
     * super.onBackPressed already finishes the activity; the question list is then started
     * explicitly, so leaving opens it as a new screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        startActivity(new Intent(this.context, PollQuestionsActivity.class));
    }

    /**
     * Requires a Poll under the "object" extra; without one, poll.getOptions() throws here. The
     * adapter index and the selection both start at the first option.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.yellow));
        }
        setContentView(R.layout.activity_submit_answer);
        this.context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView textView = (TextView) findViewById(R.id.toolbar_title);
        textView.setText("POLL");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SubmitAnswerActivity.this.finish();
                SubmitAnswerActivity.this.startActivity(new Intent(SubmitAnswerActivity.this.context, PollQuestionsActivity.class));
            }
        });
        this.submitButton = (Button) findViewById(R.id.submit);
        this.questionView = (TextView) findViewById(R.id.question1);
        this.optionList = (ListView) findViewById(R.id.optionList);
        poll = (Poll) getIntent().getSerializableExtra("object");
        this.options = new ArrayList<>();
        this.options = poll.getOptions();
        // The third argument is the list index that matches selectedOption; 0 here agrees with the
        // first option being preselected below.
        this.adapter = new PollOptionAdapter(this.context, this.options, 0);
        this.optionList.setAdapter(this.adapter);
        // Preselects the first option, so Submit works without a tap; with no options
        // selectedOption stays empty and Submit only shows the prompt.
        if (poll.getOptions().size() != 0) {
            this.selectedOption = poll.getOptions().get(0).getId();
        }
        this.optionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d("pos", "" + position);
                // Takes the id of the clicked row's option and rebuilds the adapter with that
                // row's index, so the list redraws around the new choice.
                SubmitAnswerActivity.this.selectedOption = SubmitAnswerActivity.poll.getOptions().get(position).getId();
                SubmitAnswerActivity.this.adapter = new PollOptionAdapter(SubmitAnswerActivity.this.context, SubmitAnswerActivity.this.options, position);
                SubmitAnswerActivity.this.optionList.setAdapter(SubmitAnswerActivity.this.adapter);
            }
        });
        // Read before any submit can happen, so the response listener finds it set.
        position = getIntent().getIntExtra("position", 0);
        this.questionView.setText(poll.getQuestion());
        this.submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty means no option, or an option whose id is empty; in either case no request
                // is sent.
                if (!SubmitAnswerActivity.this.selectedOption.equalsIgnoreCase("")) {
                    // A new queue is created on each tap, and each tap with a selection sends its
                    // own request.
                    RequestQueue newRequestQueue = Volley.newRequestQueue(SubmitAnswerActivity.this.context);
                    HashMap hashMap = new HashMap();
                    hashMap.clear();
                    hashMap.put("userid", PrefsHelper.getString(SubmitAnswerActivity.this.context, "userid"));
                    hashMap.put("questionid", SubmitAnswerActivity.poll.getId());
                    hashMap.put("optionid", SubmitAnswerActivity.this.selectedOption);
                    // The question id comes from the poll and the option id from the selected item.
                    ApiRequest apiRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "polls_submit.php", hashMap, SubmitAnswerActivity.this.createResponseListener(2), SubmitAnswerActivity.this.createErrorListener());
                    // The reply is not stored in Volley's cache.
                    apiRequest.setShouldCache(false);
                    newRequestQueue.add(apiRequest);
                    return;
                }
                Toast.makeText(SubmitAnswerActivity.this.context, "Please select answer", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reports the screen name to the app's tracker each time the screen comes to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Sumit Answer Screen");
    }
}
