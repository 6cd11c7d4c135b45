/*
 * Lists the polls available to the stored user. onCreate sets up a ListView over a static polls
 * list, then either POSTs polls_list.php with the user id, caches the raw JSON response in
 * DatabaseHelper and parses it, or, when offline, parses the last cached response instead.
 * parsePolls appends one Poll per entry, each with its list of PollOption objects and its question
 * number, and reveals the card when there is at least one poll. Tapping a poll opens its result if
 * it was answered or the answer screen if not, and closes this list in both cases.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.QuestionAdapter;
import com.elvavan.scrossapp.cache.DatabaseHelper;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.Poll;
import com.elvavan.scrossapp.model.PollOption;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PollQuestionsActivity extends AppCompatActivity {
    CardView cardView;
    Context context;

    private DatabaseHelper pollCache;

    ListView questionList;
    /**
     * Static, so the list and adapter belong to the class rather than to one instance; each
     * onCreate replaces both with new objects.
     */
    static QuestionAdapter pollAdapter;
    static  ArrayList<Poll> polls;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // PrefsHelper.applyBackTransition runs after the default back handling.
        PrefsHelper.applyBackTransition(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().setStatusBarColor(getResources().getColor(R.color.yellow));
        }
        setContentView(R.layout.activity_poll_questions);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        TextView mToolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        mToolbarTitle.setText("Poll List");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        context = this;
        // Stores raw web-service responses under the endpoint name, giving the offline path
        // something to parse.
        pollCache = new DatabaseHelper(context);
        cardView = (CardView) findViewById(R.id.card);
        questionList = (ListView) findViewById(R.id.questionlist);
        // The adapter is built over this list, so parsePolls only has to add to it and the
        // listener then notifies the adapter.
        polls = new ArrayList<>();
        pollAdapter = new QuestionAdapter(context, polls);
        questionList.setAdapter(pollAdapter);

        // Answered polls open their result, the others open the answer screen
        questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The poll status is compared ignoring case, so "yes" also counts as answered. Either
                // way this list screen is finished.
                if(polls.get(position).getPollStatus().equalsIgnoreCase("Yes")) {
                    Intent i = new Intent(PollQuestionsActivity.this, PollResultActivity.class);
                    // The Poll travels as an intent extra, so it must be Serializable or
                    // Parcelable.
                    i.putExtra("object", polls.get(position));
                    i.putExtra("position", position);
                    startActivity(i);
                    finish();
                }
                else{
                    Intent i = new Intent(PollQuestionsActivity.this, SubmitAnswerActivity.class);
                    i.putExtra("object", polls.get(position));
                    i.putExtra("position", position);
                    startActivityForResult(i, 100);
                    finish();
                }

            }
        });

        if (NetworkUtils.isNetworkAvailable(context))
        {
            RequestQueue pollsRequestQueue = Volley.newRequestQueue(context);
            Map<String, String> pollParams = new HashMap<String, String>();
            // The user id saved in preferences is the only parameter sent.
            pollParams.put("userid", PrefsHelper.getString(context, "userid"));

            // Request type 1 selects the branch in createResponseListener that caches and parses
            // the poll list.
            ApiRequest pollsRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "polls_list.php", pollParams, createResponseListener(1), createErrorListener());
            Log.d("URLS", pollsRequest.toString());
            // Volley's own cache is turned off; the offline copy comes from pollCache instead.
            pollsRequest.setShouldCache(false);
            pollsRequestQueue.add(pollsRequest);

        }
        else
        {
            // Offline: show the last cached response
            parsePolls(pollCache.getWebserviceData("polls_list.php"));
        }
    }

    /**
     * A failed request only shows a toast and leaves the list as it is.
     */
    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Toast.makeText(context, "Please check your Internet Connection and try again   ", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Type 1 caches and parses the poll list, type 2 does nothing; either way the adapter is
     * notified afterwards.
     */
    private Response.Listener<JSONObject> createResponseListener(final int requestType)
    {
        return new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {


                Log.d("PollsQuestionActivity", "Response : " + response);
                if (requestType == 1) {
                    // The response is saved before parsing, so even a reply that then fails to
                    // parse replaces the previously cached copy.
                    pollCache.saveWebserviceData("polls_list.php", response.toString(), "");
                    parsePolls(response.toString());
                }
                else if(requestType==2)
                {
                }
                // Needed because parsePolls changes the adapter's list in place.
                pollAdapter.notifyDataSetChanged();
            }
        };
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MyApp.getInstance().trackScreen("PollQuestion Screen");

    }

    /**
     * Appends to polls without clearing it; each onCreate starts from a new list and parses once,
     * so no duplicates build up. Any exception is printed and the polls parsed before it are kept.
     */
    private void parsePolls(final String response)
    {
        try
        {
            JSONObject pollResponse = new JSONObject(response);
            // Here the flag must be exactly "true", case included.
            if (pollResponse.getString("success").equals("true"))
            {
                JSONArray data = pollResponse.getJSONArray("data");
                // The card is only made visible here and never hidden, so it keeps its layout
                // visibility until a non-empty list arrives.
                if (data.length() > 0)
                {
                    cardView.setVisibility(View.VISIBLE);
                }


                for (int i = 0; i < data.length(); i++)
                {
                    JSONObject pollObject = data.getJSONObject(i);
                    if (pollObject != null)
                    {
                        JSONArray options = pollObject.getJSONArray("options");
                        ArrayList<PollOption> items;

                        items = new ArrayList<>();
                        for (int j = 0; j < options.length(); j++)
                        {
                            JSONObject optionsObject = options.getJSONObject(j);
                            // Option fields are passed in the PollOption constructor's order: id,
                            // status, option text, poll id.
                            items.add(new PollOption(optionsObject.getString("sqo_id"), optionsObject.getString("sqo_status"), optionsObject.getString("sqo_options"), optionsObject.getString("sqo_polls")));
                        }
                        polls.add(new Poll(pollObject.getString("sq_id"), pollObject.getString("sq_question"), pollObject.getString("poll_status"), pollObject.getString("sq_responses"), items));
                        // Index i points to the poll just added, because the list starts empty and
                        // receives exactly one poll for each entry parsed before this one.
                        polls.get(i).setNumber(pollObject.getString("qno"));
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
