/*
 * Runs a one-to-one chat screen. On create, it posts the user id and receiver id to the get-chat
 * endpoint and shows the returned history in a RecyclerView. The send button posts the typed text
 * to the set-chat endpoint and appends the message the server echoes back. Both requests share one
 * response-listener factory and one error listener, and they mutate the shared messages list and
 * chatAdapter. Lifecycle hooks set static flags on PrefsHelper.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.adapter.MessageAdapter;
import com.elvavan.scrossapp.common.ApiConstants;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.model.ChatMessage;
import com.elvavan.scrossapp.model.ChatResponse;
import com.elvavan.scrossapp.util.ApiRequest;
import com.elvavan.scrossapp.util.ChatNotifier;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements ChatNotifier.ChatNotifierListener {

    /**
     * Holds the activity itself. It is used as the Context for dialogs, queues, preferences and
     * toasts.
     */
    private Context appContext;
    private Button sendButton;
    private EditText messageInput;
    private RecyclerView chatList;
    private MessageAdapter chatAdapter;
    private ProgressDialog progressDialog;
    /**
     * Starts empty, so addMessage can append before any history arrives. A successful history load
     * replaces this reference with the server's list.
     */
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Taken from the "receiver" intent extra and sent as receiver_id in both the load and send
     * requests.
     */
    private String receiverId;


    /**
     * Used for both the history load and sends. A failed send leaves the typed text in place,
     * because only the response path clears it.
     */
    private Response.ErrorListener createChatErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        };
    }

    /**
     * requestType picks the branch: "getChat" loads the history and "setChat" handles the reply to
     * a send. Any other value only logs.
     */
    private Response.Listener<JSONObject> createChatResponseListener(final String requestType) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("response",response.toString());
                if (requestType.equals("getChat")){
                    progressDialog.dismiss();
                    ChatResponse chatResponse = new Gson().fromJson(response.toString(), ChatResponse.class);
                    if(chatResponse.getSuccess().equals("true")) {
                        // From here on, addMessage appends to the server's list, which is also the
                        // list the new adapter holds.
                        messages = chatResponse.getMessages();
                        chatAdapter = new MessageAdapter(messages);
                        chatList.setAdapter(chatAdapter);
                        chatList.scrollToPosition(messages.size() - 1);
                    }
                }

                if (requestType.equals("setChat")) {
                    Log.d("ChatActivity","sendmsg" + response.toString());
                    // Cleared before success is checked. This also fires onTextChanged, which
                    // turns the button back to the empty-field colour.
                    messageInput.setText("");
                    try {
                        if (response.getString("success").equals("true")) {
                            Log.d("ChatActivity","true" + response.toString());
                            // The stored message is read from the first element of the "data"
                            // array.
                            JSONObject message = response.getJSONArray("data").getJSONObject(0);
                            // The type "sender" is stored as the message mode, the same way for
                            // every send made from this screen.
                            addMessage(
                                    "sender",
                                    message.getString("sender_id"),
                                    message.getString("sender_name"),
                                    message.getString("sender_image"),
                                    message.getString("receiver_id"),
                                    message.getString("receiver_name"),
                                    message.getString("receiver_image"),
                                    message.getString("chat_message"),
                                    message.getString("chat_time")
                            );
                        }
                    } catch (JSONException e) {
                        // A missing field or an empty data array ends up here. The message is not
                        // added, but the input has already been cleared.
                        e.printStackTrace();
                    }
                }
            }
        };
    }

    /**
     * Builds a ChatMessage from the fields and appends it to the shared list. If no adapter exists
     * yet, it installs one; otherwise it announces the insert at the new last index. Example:
     * after a 5-item history, the new message lands at index 5, so notifyItemInserted(5) runs and
     * the list smooth-scrolls to 5.
     */
    private void addMessage(String type, String senderId, String senderName, String senderImage, String receiverId, String receiverName, String receiverImage, String message, String time) {
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.setMode(type);
        chatMessage.setSenderId(senderId);
        chatMessage.setSenderName(senderName);
        chatMessage.setSenderImage(senderImage);
        chatMessage.setReceiverId(receiverId);
        chatMessage.setReceiverName(receiverName);
        chatMessage.setReceiverImage(receiverImage);
        chatMessage.setMessage(message);
        chatMessage.setTime(time);

        messages.add(chatMessage);
        // No adapter exists when history never loaded, for example when offline at create, on a
        // failed request, or when success was not "true". The first sent message then creates it.
        if (chatAdapter == null) {
            chatAdapter = new MessageAdapter(messages);
            chatList.setAdapter(chatAdapter);
        } else {
            chatAdapter.notifyItemInserted(messages.size() - 1);
            chatList.smoothScrollToPosition(messages.size() - 1);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The toolbar's back arrow also calls onBackPressed, so both the arrow and the system back
        // button set this flag.
        PrefsHelper.isChatExited = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor exists only from API 21, so older devices keep the default colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.black));
        }
        setContentView(R.layout.activity_chat);
        appContext = this;
        // Opening the chat resets the static unread count to zero.
        PrefsHelper.unreadCount = 0;
        final Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        final TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The ChatNotifier is built with this context but not stored.
        new ChatNotifier(appContext);
        receiverId = getIntent().getStringExtra("receiver");
        toolbar_title.setText(getIntent().getStringExtra("CHAT_TITLE"));

        // Non-cancelable, so the user cannot close it while history loads. It is dismissed by the
        // response or error listener, or in onDestroy.
        progressDialog = new ProgressDialog(appContext);
        progressDialog.setMessage("Loading...");
        progressDialog.setCancelable(false);

        sendButton = (Button) findViewById(R.id.btn_send);
        messageInput = (EditText) findViewById(R.id.etxt_message);

        messageInput.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Grey while the field is empty.
                if (s.length() == 0){
                    sendButton.setBackgroundColor(getResources().getColor(R.color.colortextlist));
                }
                else{
                    sendButton.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = messageInput.getText().toString();
                // Only an exactly empty string is rejected; whitespace-only text is still sent.
                if (message.equals("")) {
                    return;
                }
                if (NetworkUtils.isNetworkAvailable(appContext)) {
                    // A new Volley queue is created for every send.
                    RequestQueue requestQueue = Volley.newRequestQueue(appContext);
                    Map<String, String> data = new HashMap<>();
                    data.put("userid", PrefsHelper.getString(appContext,"userid"));
                    data.put("receiver_id", receiverId);
                    data.put("message", message);
                    ApiRequest chatReq = new ApiRequest(
                            Request.Method.POST,
                            ApiConstants.BASE_URL + ApiConstants.SET_CHAT_PATH,
                            data,
                            createChatResponseListener("setChat"),
                            createChatErrorListener());
                    Log.d("URLS", chatReq.toString());
                    requestQueue.add(chatReq);
                } else {
                    Toast.makeText(appContext, getString(R.string.internet), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Set before the history request below is queued, because the response listener sets the
        // adapter on this view.
        chatList = (RecyclerView) findViewById(R.id.chatList);
        chatList.setLayoutManager(new LinearLayoutManager(this));

        // When offline, only a toast appears and the list stays without an adapter until the first
        // successful send.
        if (NetworkUtils.isNetworkAvailable(appContext)) {
            progressDialog.show();
            RequestQueue requestQueue = Volley.newRequestQueue(appContext);
            Map<String, String> data = new HashMap<>();
            data.put("userid", PrefsHelper.getString(appContext,"userid"));
            data.put("receiver_id", receiverId);
            ApiRequest chatReq = new ApiRequest(
                    Request.Method.POST,
                    ApiConstants.BASE_URL + ApiConstants.GET_CHAT_PATH,
                    data,
                    createChatResponseListener("getChat"),
                    createChatErrorListener());
            Log.d("URLS", chatReq.toString());
            requestQueue.add(chatReq);
        } else {
            Toast.makeText(appContext, getString(R.string.internet), Toast.LENGTH_LONG).show();
        }
    }

    protected void onStart() {
        super.onStart();
        // isChatVisible is true only between onStart and onStop.
        PrefsHelper.isChatVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrefsHelper.isChatVisible = false;
    }

    @Override
    protected void onDestroy() {
        // Closed with the screen, so a reply that lands later finds it closed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }
}
