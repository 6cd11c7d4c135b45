/*
 * Shows one speaker from SpeakerActivity's static list, chosen by the "position" intent extra,
 * with image, location, company and description, and offers buttons that open the speaker's
 * connect or LinkedIn URL or start the Q&A screen. It relies on SpeakerActivity having filled that
 * list earlier in the same process.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavan.scrossapp.R;
import com.squareup.picasso.Picasso;

public class SpeakerDetailsActivity extends AppCompatActivity {

    private Context context;
    private CardView speakerCard;
    private ImageView speakerImage;
    private String details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }
        setContentView(R.layout.activity_speaker_details);
        context = this;

        final TextView name = (TextView) findViewById(R.id.speaker_name);
        TextView lives = (TextView) findViewById(R.id.lives);
        TextView company = (TextView) findViewById(R.id.company);
        TextView about = (TextView) findViewById(R.id.aboutSpeaker);
        TextView description = (TextView) findViewById(R.id.description);
        speakerCard = (CardView) findViewById(R.id.speakerCardView);

        ImageView back_arrow = (ImageView) findViewById(R.id.back_arrow);
        back_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Defaults to 0 when the extra is missing, so get(position) then needs at least one
        // speaker in the list.
        final int position = getIntent().getIntExtra("position", 0);
        speakerImage = (ImageView) findViewById(R.id.speaker_image);
        // An empty image URL skips Picasso and shows the bundled speaker drawable; otherwise
        // default_menu is shown while loading and the speaker drawable if loading fails.
        if (!SpeakerActivity.speakers.get(position).getImageUrl().equals("")) {
            Picasso.with(context).load(SpeakerActivity.speakers.get(position).getImageUrl()).placeholder(R.drawable.default_menu).error(R.drawable.speaker).into(speakerImage);
        } else {
            speakerImage.setImageResource(R.drawable.speaker);
        }

        String nameStr = SpeakerActivity.speakers.get(position).getName();
        String livesStr = SpeakerActivity.speakers.get(position).getLocation();
        String companyStr = SpeakerActivity.speakers.get(position).getCompany();
        String aboutStr = SpeakerActivity.speakers.get(position).getDescription();
        // Joins name, image URL, location, company and description one per line; for example a
        // speaker in Pune at Acme gives "Lives in Pune" and "Work At Acme" as its third and fourth
        // lines.
        details = nameStr + "\n" + SpeakerActivity.speakers.get(position).getImageUrl() + "\n" +
                "Lives in " + livesStr + "\n" +
                "Work At " + companyStr + "\n" +
                "About " + aboutStr;

        name.setText(nameStr);
        lives.setText(livesStr);
        company.setText(companyStr);
        // The heading is built from the name, while the description text goes into the card below
        // it.
        about.setText("About " + nameStr);
        description.setText(aboutStr);

        // With no description the whole card is hidden instead of showing an empty body.
        if (aboutStr.equals("")) {
            speakerCard.setVisibility(View.GONE);
        }
        TextView connect = (TextView) findViewById(R.id.connect);
        assert connect != null;
        connect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The URL is read from the list when the button is clicked, not when the screen is
                // created.
                if (!SpeakerActivity.speakers.get(position).getConnectUrl().equals("")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SpeakerActivity.speakers.get(position).getConnectUrl())));
                } else {
                    Toast.makeText(context, "Link is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
        TextView qanda = (TextView) findViewById(R.id.qanda);
        assert qanda != null;
        qanda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent qandaIntent = new Intent(context, QandAActivity.class);
                // The Q&A screen receives the speaker's id, not the list position.
                qandaIntent.putExtra("SPEAKER_ID", SpeakerActivity.speakers.get(position).getSpeakerId());
                startActivity(qandaIntent);
            }
        });
        TextView linkedIn = (TextView) findViewById(R.id.linkedIn);
        assert linkedIn != null;
        linkedIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As for connect, an empty LinkedIn URL shows a toast instead of an empty ACTION_VIEW.
                if (!SpeakerActivity.speakers.get(position).getLinkedInUrl().equals("")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SpeakerActivity.speakers.get(position).getLinkedInUrl())));
                } else {
                    Toast.makeText(context, "Link is not available", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("Speaker Deails Screen");
    }
}
