/*
 * Shows one award category and its winners. onCreateView reads the category's id, name, count,
 * image url and description from the arguments, fills the header, loads a shared background image
 * on a worker thread and, when online, calls loadWinners. loadWinners posts userid and category id
 * in the query string, flattens every award's award_winner array into the winners list that
 * WinnerListAdapter holds, then notifies it. Tapping a winner opens PartnersProfileActivity with
 * the winner's and the category's fields, and the share button sends the category as plain text.
 */
package com.elvavan.scrossapp.partners;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.adapter.WinnerListAdapter;
import com.elvavan.scrossapp.bwsmartcity.PartnersProfileActivity;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.elvavan.scrossapp.model.AwardWinner;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class PartnerWinnersFragment extends Fragment {

    RecyclerView winnerRecycler;
    private WinnerListAdapter winnerAdapter;
    /**
     * Created in onCreateView and shared with winnerAdapter; loadWinners clears and refills it in
     * place, so it must run only after onCreateView has set winners, the adapter, context and
     * progressDialog.
     */
    ArrayList<AwardWinner> winners;
    RelativeLayout topLayout, screenLayout;
    Bitmap backgroundBitmap;
    TextView categoryNameText, winnerCountText, categoryDescriptionText, pageTitleText, winnerHeadingText;
    ImageView categoryImageView, backButton, shareButton;
    private Context context;
    private ProgressDialog progressDialog;

    /**
     * Starts true; loadWinners sets it false.
     */
    boolean firstLoad = true;
    String requestUrl = "", userId = "";

    String categoryId = "", categoryName = "", categoryWinnerCount = "", categoryImageUrl = "", categoryDescription = "";


    public void loadWinners(String categoryId) {
        firstLoad = false;
        userId = PrefsHelper.getString(context, "userid");
        // Both ids go into the query string, e.g. userid 7 and category 3 give WINNERS_PATH
        // followed by "?userid=7&categoryid=3".
        requestUrl = ApiConstants.BASE_URL + ApiConstants.WINNERS_PATH + "?userid=" + userId + "&categoryid=" + categoryId;
        Log.d("path", requestUrl);

        StringRequest postRequest = new StringRequest(Request.Method.POST, requestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        // Cleared before parsing so a reload replaces the list rather than adding
                        // to it; a reply that fails to parse leaves the list empty or partly
                        // filled.
                        winners.clear();
                        Log.d("res: ", "" + response);
                        try {

                            JSONObject object = new JSONObject(response);
                            String success = object.getString("success");
                            // Any flag other than "true" (ignoring case) shows an empty grid.
                            if (success.equalsIgnoreCase("true")) {
                                winnerHeadingText.setVisibility(View.GONE);
                                // data holds awards, each with its own award_winner array; all
                                // winners are appended in order, e.g. two awards with 2 and 1
                                // winners give 3 grid items.
                                for (int i = 0; i < object.getJSONArray("data").length(); i++) {
                                    JSONObject awardObject = object.getJSONArray("data").getJSONObject(i);
                                    for (int j = 0; j < awardObject.getJSONArray("award_winner").length(); j++) {
                                        JSONObject entry = awardObject.getJSONArray("award_winner").getJSONObject(j);
                                        // Eight string fields, in this order; a missing one throws
                                        // and ends parsing.
                                        winners.add(new AwardWinner(entry.getString("award_winner_id"),
                                                                    entry.getString("award_winner_name"),
                                                                    entry.getString("award_winner_image"),
                                                                    entry.getString("award_winner_function"),
                                                                    entry.getString("award_winner_project"),
                                                                    entry.getString("award_winner_info"),
                                                                    entry.getString("mylike"),
                                                                    entry.getString("tot_like")));
                                    }
                                }

                                winnerAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();

                            } else {
                                winnerAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                                winnerHeadingText.setVisibility(View.GONE);
                            }


                        } catch (Exception e) {
                            // Winners parsed before the exception stay and are still shown by the
                            // notify below.
                            e.printStackTrace();
                            winnerAdapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a request error only a toast is shown; winners keeps whatever it
                        // held.
                        Toast.makeText(context, "Please check your Internet Connection and try again ", Toast.LENGTH_LONG).show();

                    }
                }
        );

        // Adding the request to the queue
        Volley.newRequestQueue(context).add(postRequest).setShouldCache(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's own root parameters are not applied.
        View root = inflater.inflate(R.layout.activity_partners_details, null);
        context = getActivity();

        // get  data from bundle (category details)
        Bundle args = getArguments();
        categoryId = args.getString("categoryId");
        categoryName = args.getString("categoryName");
        categoryWinnerCount = args.getString("categoryWinnerCount");
        // categoryImage must not be null, since equals is called on it below; a null
        // categoryDescription is handled further down.
        categoryImageUrl = args.getString("categoryImage");
        categoryDescription = args.getString("categoryDescription");

        //views
        winnerRecycler = (RecyclerView) root.findViewById(R.id.winnerRecyclerView);

        winnerRecycler.setLayoutManager(new GridLayoutManager(context, 2));

        categoryImageView = (ImageView) root.findViewById(R.id.categoryImage);
        categoryNameText = (TextView) root.findViewById(R.id.categoryNametextView);
        winnerCountText = (TextView) root.findViewById(R.id.winnerCountTextView);
        categoryDescriptionText = (TextView) root.findViewById(R.id.categoryDescriptionTextView);
        pageTitleText = (TextView) root.findViewById(R.id.pageTitleTv);
        winnerHeadingText = (TextView) root.findViewById(R.id.winnerHeadingTv);
        backButton = (ImageView) root.findViewById(R.id.backBtn);
        shareButton = (ImageView) root.findViewById(R.id.shareBtn);
        topLayout = (RelativeLayout) root.findViewById(R.id.top_back);
        screenLayout = (RelativeLayout) root.findViewById(R.id.screenLy);


        AsyncTask<Void, Void, Void> backgroundTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) { // background
                try {
                    // Glide's get blocks, so this runs on the background thread; the signature
                    // ties the cached bitmap to backgroundImageKey, so a new key loads the image
                    // again. A failure is logged and leaves backgroundBitmap null.
                    backgroundBitmap = Glide.with(context)
                            .load(PrefsHelper.backgroundImageUrl)
                            .asBitmap()
                            .signature(new com.bumptech.glide.signature.StringSignature(PrefsHelper.backgroundImageKey))
                            .into(-1,-1)
                            .get();
                } catch (Exception ex) {
                    Log.e("", "" + ex.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the main thread; the background is set only when a bitmap loaded and the
                // API level is 16 or higher, so older devices keep the layout's own background.
                if (backgroundBitmap != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        screenLayout.setBackground(new BitmapDrawable(context.getResources(), backgroundBitmap));
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            screenLayout.setBackground(new BitmapDrawable(context.getResources(), backgroundBitmap));
                    }
                }
            }
        };
        backgroundTask.execute();


        categoryNameText.setText(categoryName);

        winnerCountText.setText(categoryWinnerCount);

        // A null description is hidden and replaced with "" so the replace calls and the share
        // text below never see null; an empty one is only hidden.
        if(categoryDescription==null)
        {
            categoryDescriptionText.setVisibility(View.GONE);
            categoryDescription = "";
        }
        else if(categoryDescription.equals(""))
        {
            categoryDescriptionText.setVisibility(View.GONE);
        }

        System.out.println(categoryDescription);
        Log.v("Winner Des",categoryDescription);

        // Newlines become <br> so Html.fromHtml keeps the line breaks, e.g. "A\nB" shows on two
        // lines.
        String  description = categoryDescription.replace("\n", "<br>");
        categoryDescriptionText.setText(Html.fromHtml(description));

        if (!categoryImageUrl.equals("")) {

            // Both caches are skipped, so the category image is fetched again each time;
            // default_menu shows while loading and on failure.
            Picasso.with(context)
                    .load(categoryImageUrl)
                    .placeholder(R.drawable.default_menu)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .error(R.drawable.default_menu)
                    .into(categoryImageView);

        }
        else{
            categoryImageView.setImageResource(R.drawable.default_menu);
        }



        progressDialog = new ProgressDialog(context);
        // The dialog can be cancelled with back; loadWinners dismisses it on success and on parse
        // failure.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");

        winners = new ArrayList<>();

        winnerAdapter = new WinnerListAdapter(context, winners);

        winnerRecycler.setAdapter(winnerAdapter);

        winnerAdapter.setOnWinnerClickListener(new WinnerListAdapter.OnWinnerClickListener() {
            @Override
            public void onItemClick(View view, int position) {


                // Along with the winner's fields, the category fields are sent again under the
                // same keys this fragment reads from its arguments.
                Intent in = new Intent(context, PartnersProfileActivity.class);
                in.putExtra("profileImage", winners.get(position).getImage());
                in.putExtra("profileName", winners.get(position).getName());
                in.putExtra("profileFunction", winners.get(position).getFunction());
                in.putExtra("profileDescription", winners.get(position).getInfo());
                in.putExtra("winnerCategoryImage", categoryImageUrl);
                in.putExtra("winnerCategoryName", categoryName);
                in.putExtra("winnerId",winners.get(position).getId());
                in.putExtra("likeCount",winners.get(position).getTotalLikes());
                in.putExtra("likeStatus",winners.get(position).getMyLike());
                in.putExtra("categoryId", categoryId);
                in.putExtra("categoryName", categoryName);
                in.putExtra("categoryWinnerCount", categoryWinnerCount);
                in.putExtra("categoryImage", categoryImageUrl);
                in.putExtra("categoryDescription", categoryDescription);

                startActivity(in);
            }
        });


        // Offline, only a toast is shown and the grid stays empty.
        if (NetworkUtils.isNetworkAvailable(context)) {
            loadWinners(categoryId);
        } else {
            Toast.makeText(context, "Please check your Internet Connection and try again ", Toast.LENGTH_LONG).show();
        }


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Removes each tag together with any tags that follow it after only whitespace;
                // (?s) lets a tag span lines. E.g. "<p>Hi</p> <br>There" becomes "HiThere". The
                // stripped text is written back to the field, so later profile launches send it
                // too.
                categoryDescription = categoryDescription.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", "");
                // Only &nbsp; is decoded; other entities stay as written.
                categoryDescription = categoryDescription.replace("&nbsp;", " ");

                sendIntent.putExtra(Intent.EXTRA_TEXT, categoryName + "\n"
                                                     + categoryDescription + "\n"
                                                     + categoryImageUrl);
                // The chooser lets the user pick the app that receives the text.
                context.startActivity(Intent.createChooser(sendIntent,"Share data!"));


            }
        });

        return root;
    }
}
