/*
 * Shows the user's notes with their content and a readable timestamp, and offers share and delete
 * on each row. A delete click records the note's id and position in the adapter's fields, and
 * deleteNote then posts the user id and note id to the server through Volley. The success listener
 * is built at that moment and holds the note at the recorded position. It removes exactly that
 * note when the server reports success, then refreshes the list. Sharing hands the note content to
 * any app that accepts plain text.
 */
package com.elvavan.scrossapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.elvavan.scrossapp.model.Note;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Lists notes (id, text, timestamp) and deletes them through the server.
 */
public class NoteAdapter extends BaseAdapter {

    private ArrayList<Note> notes;
    private Context context;
    /**
     * Both fields are set by the latest delete click and read when its request is made.
     */
    public String noteId="";
    /**
     * -1 means no delete has been clicked yet. createDeleteListener reads this value, so a click
     * must set it before a request is built.
     */
    int selectedPosition = -1;

    public NoteAdapter(Context context, ArrayList<Note> notes) {
        this.context = context;
        this.notes = notes;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" timestamp into display text. The full pattern gives the exact
     * moment. The date-only pattern parses the same string but stops at the end of its pattern, so
     * only the day is kept. Today is cut down to midnight by formatting and parsing it again, so
     * the two days compare equal when the calendar day matches. A note from today at 14:05:00
     * gives "02:05 PM Today", and an older one gives day, short month and year, as "dd MMM,yyyy".
     */
    private String formatDate(String pubDate) {

        Date notesDate = null;
        Date noteDay = null;
        Date today = null;
        SimpleDateFormat myFormat = null;
        SimpleDateFormat dayFormat = null;
        myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dayFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();

        try {
            notesDate = myFormat.parse(pubDate);
            noteDay = dayFormat.parse(pubDate);
            today = dayFormat.parse(dayFormat.format(c.getTime()));
        } catch (Exception e) {


            // A timestamp that does not parse is shown as it came.
            e.printStackTrace();
            return pubDate;
        }
        if (noteDay.equals(today)) {
            SimpleDateFormat ft = new SimpleDateFormat("hh:mm a");
            return ft.format(notesDate) + " " + "Today";
        } else {
            SimpleDateFormat ft = new SimpleDateFormat("dd MMM,yyyy");
            return ft.format(notesDate);
        }
    }

    private Response.Listener<JSONObject> createDeleteListener() {
        // The note is looked up when the listener is built, not when the response arrives.
        // remove(Object) then takes out that same note wherever it sits at that point.
        final Note deleted = notes.get(selectedPosition);
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                System.out.println("res" + response.toString());
                try {
                    // The server replies with a "success" string. "true" shows its "message" and
                    // anything else shows its "error"; a missing key throws a JSONException, which
                    // the catch only prints.
                    if (response.getString("success").equals("true")) {

                        Toast.makeText(context, "" + response.getString("message"), Toast.LENGTH_SHORT).show();
                        // Removes the note this request deleted, then redraws the list.
                        notes.remove(deleted);
                        notifyDataSetChanged();

                    } else {
                        Toast.makeText(context, "" + response.getString("error"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
    }

    private Response.ErrorListener createErrorListener() {
        // Every Volley failure, whatever its cause, shows the same connection toast.
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Toast.makeText(context, "Please check your Internet Connection and try again    ", Toast.LENGTH_SHORT).show();
            }
        };
    }

    //TO DELETE NOTES WEB SERVICES
    void deleteNote() {
        // Without a network nothing is sent and the list stays unchanged.
        if (NetworkUtils.isNetworkAvailable(context)) {

            // A new request queue is created for each delete.
            RequestQueue queue = Volley.newRequestQueue(context);

            Map<String, String> params = new HashMap<String, String>();

            params.put("userid", PrefsHelper.getString(context, "userid"));
            params.put("noteid", noteId);

            // The listeners are built here, after the click has set noteId and selectedPosition.
            ApiRequest deleteRequest = new ApiRequest(Request.Method.POST, ApiConstants.BASE_URL + "deleteNote.php", params,
                    createDeleteListener(), createErrorListener());

            System.out.println("Get Note URL " + deleteRequest + ":" + params);

            queue.add(deleteRequest);

        } else {

            Toast.makeText(context, "Please check your Internet Connection and try again   ", Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public int getCount() {
        return notes.size();
    }

    @Override
    public Object getItem(int position) {
        return notes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return notes.indexOf(notes.get(position));
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.note_row, parent, false);
            holder = new ViewHolder();
            holder.heading = (TextView) convertView.findViewById(R.id.noteHeadingTv);
            holder.content = (TextView) convertView.findViewById(R.id.noteContentTv);
            holder.deleteLayout = (RelativeLayout) convertView.findViewById(R.id.deleteLy);
            holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.shareLy);
            holder.time = (TextView) convertView.findViewById(R.id.noteTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.heading.setText(notes.get(position).getContent());
        holder.content.setText(notes.get(position).getContent());
        holder.time.setText(formatDate(notes.get(position).getDateTime()));
        // The listeners are set again on each bind, so a reused row acts on its current position
        // and not on the one it was first made for.
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteId = notes.get(position).getId();
                selectedPosition = position;
                Log.d("tag", notes.get(position).getId() + "");
                deleteNote();

            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the content as EXTRA_TEXT with type text/plain, started straight from the
                // adapter's context without a chooser.
                Intent share = new Intent();
                String message = notes.get(position).getContent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, message);
                share.setType("text/plain");
                context.startActivity(share);
            }
        });


        return convertView;
    }

    static class ViewHolder {
        TextView heading;
        TextView content;
        TextView time;
        RelativeLayout deleteLayout;
        LinearLayout shareLayout;
    }
}
