/*
 * Shows the signed-in user's paged feed of posts in a list with a header row for starting a new
 * post, and lets the user like a post, comment on it, share it or open its image. FeedLoadTask
 * fetches page pageNumber in the background and appends it to feedItems on the UI thread, and an
 * EndlessScrollListener starts the next load. A swipe, or a reply to a new post, clears the list
 * and rebuilds the adapter through setupRecyclerView. A photo goes through the library's picker,
 * then its crop screen, then onActivityResult, which shrinks the crop with cropToBitmap and shows
 * it in the post dialog; awaitingImageResult tells that step whether a dialog is already open.
 * Likes change the row at once and are sent with LikeTask.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavan.scrossapp.R;
import com.elvavan.scrossapp.common.PrefsHelper;
import com.elvavan.scrossapp.adapter.HeaderLayoutManagerFixed;
import com.elvavan.scrossapp.adapter.ParallaxHeaderAdapter;
import com.elvavan.scrossapp.util.EndlessScrollListener;
import com.elvavan.scrossapp.util.FeedApi;
import com.elvavan.scrossapp.util.NetworkUtils;
import com.elvavan.scrossapp.util.PostFeedTask;
import com.elvavan.scrossapp.util.ResponseCallback;
import com.elvavan.scrossapp.util.SpacingItemDecoration;
import com.elvavan.scrossapp.model.FeedPost;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationActivity extends AppCompatActivity {

    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    ProgressDialog progressDialog;

    ParallaxHeaderAdapter<FeedPost> feedAdapter;
    HeaderLayoutManagerFixed headerLayoutManager;
    EndlessScrollListener scrollListener;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Static, and set again in onResume so the title follows Menu_Activity.selectedMenuName
     * whenever the screen comes back.
     */
    private static TextView toolbarTitle;
    ImageView selectPhotoButton;
    ImageView profileImage;
    ImageView selectedImageView;
    /**
     * Request code for the camera permission only; onRequestPermissionsResult starts the picker
     * when this code is granted. The storage request in onActivityResult uses code 0, which goes
     * to the default branch instead.
     */
    private final int permissionRequestCode = 120;
    /**
     * Becomes true only after a crop succeeds. It is passed to PostFeedTask as the flag for
     * whether selectedBitmap belongs to the post.
     */
    boolean hasSelectedImage = false;
    private String selectedImagePath = "";
    TextView conversationText;
    Context context;
    Bitmap selectedBitmap;
    /**
     * The page that the next FeedLoadTask asks for. It starts at 1, goes up by one only after a
     * page parses with no error, and goes back to 1 on every refresh.
     */
    int pageNumber = 1;
    /**
     * True while a post dialog is open and waiting for a photo. When a crop comes back and this is
     * false, onActivityResult opens a dialog first so the image has somewhere to go. It is reset
     * to false after every crop result and after a post is sent.
     */
    private boolean awaitingImageResult = false;
    /**
     * The posts shown in the list, in server order, page after page. It is changed only on the UI
     * thread: cleared on refresh, filled in FeedLoadTask.onPostExecute, and edited in place by the
     * like button.
     */
    List<FeedPost> feedItems = new ArrayList<>();
    /**
     * When this is true at onCreate, refreshFeed runs right after the first setup, so the list is
     * built twice and the first load's page is dropped.
     */
    public static boolean reloadOnStart = false;

    /**
     * Turns a picked or cropped Uri into a File. The Uri's path is tried first as a plain file
     * path. If no file exists there, the MediaStore DATA column for that Uri supplies the path
     * from the first row. Any failure in the lookup, such as a null cursor or no rows, is
     * swallowed, and the first File is returned even though it may not exist. The cursor is closed
     * in every case.
     */
    private static File getFileFromUri(Context context, Uri uri) {
        File f = new File(uri.getPath());
        if (!f.exists()) {
            Cursor cursor = null;
            try {
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                cursor = context.getContentResolver ().query (uri, filePathColumn, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow (filePathColumn[0]);
                cursor.moveToFirst ();
                String picPath = cursor.getString (columnIndex);
                f = new File (picPath);
            } catch (Exception e) {
                // swallow any exceptions
            } finally {
                if (cursor != null) {
                    cursor.close ();
                }
            }
        }
        return f;
    }

    /**
     * Opens the library's crop screen with guidelines and multi-touch on. Its result comes back to
     * onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
     */
    private void startCropActivity(Uri imageUri) {
        CropImage.activity (imageUri)
                .setGuidelines (CropImageView.Guidelines.ON)
                .setMultiTouchEnabled (true)
                .start (this);
    }

    /**
     * Builds a fresh adapter and header layout manager on every call, wires up the header controls
     * and the row binding, attaches the adapter and starts a page load. Refreshes depend on the
     * new adapter: FeedLoadTask remembers the adapter it was created with, so a load still running
     * for the old adapter finds it replaced and drops its page. The context field must already be
     * set before this runs.
     */
    private void setupRecyclerView(RecyclerView toSetup) {
        feedAdapter = new ParallaxHeaderAdapter<> (feedItems);
        headerLayoutManager = new HeaderLayoutManagerFixed (context);
        toSetup.setLayoutManager(headerLayoutManager);

        // The header is inflated against the list for its layout params but not attached to it;
        // the adapter and layout manager place it.
        View headerView = getLayoutInflater().inflate (R.layout.conversation_header, toSetup, false);

        headerLayoutManager.setHeaderView (headerView);
        feedAdapter.setClipEnabled(false);
        feedAdapter.attachHeader(headerView, toSetup);
        feedAdapter.setItems(feedItems);


        // Added once; a refresh sets the same list up again.
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new SpacingItemDecoration(4));
        }


        selectPhotoButton = (ImageView) headerView.findViewById(R.id.selectPhotoPost);
        profileImage = (ImageView) headerView.findViewById(R.id.profileImagePostPopup);
        conversationText = (TextView) headerView.findViewById(R.id.conversationText);


        // The profile picture URL is stored under "image"; an empty value shows the default
        // picture and makes no request.
        String profileImageUrl = PrefsHelper.getString(context,"image");
        if(!profileImageUrl.equals("")) {
            Picasso.with(context).load(profileImageUrl).placeholder(R.drawable.dummy_groom)
                    .error(R.drawable.dummy_groom).into(profileImage);
        } else {
            profileImage.setImageResource(R.drawable.dummy_groom);
        }

        // Opens the post dialog and then marks it as waiting, so a photo picked from inside that
        // dialog fills it and does not open a second one.
        conversationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPostDialog();
                awaitingImageResult = true;
            }
        });

        // Picking from the header frees the previous crop's pixels first. The reference is also
        // cleared so nothing later draws a recycled bitmap.
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBitmap != null) {
                    selectedBitmap.recycle();
                    selectedBitmap = null;
                    System.gc();
                }
                // No post dialog is open behind the header, so the crop result opens one.
                awaitingImageResult = false;
                openImagePicker();
            }
        });

        // Row count comes from feedItems. Binding reads text and images through
        // feedAdapter.getItems(), and ids and like state straight from feedItems.
        feedAdapter.setInnerAdapter(new ParallaxHeaderAdapter.WrappedAdapter() {
            @Override
            public int getCount() {
                return feedItems.size();
            }

            @Override
            public RecyclerView.ViewHolder createViewHolder(ViewGroup itemView, int viewType) {
                FeedViewHolder holder = new FeedViewHolder(getLayoutInflater().inflate (R.layout.conversation_item_row, itemView, false));
                holder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                return holder;
            }

            @Override
            public void bindViewHolder(RecyclerView.ViewHolder holderBase, final int position) {
                final FeedViewHolder holder = (FeedViewHolder) holderBase;

                holder.nameText.setText(feedAdapter.getItems().get(position).getUserName());

                // Turns feed_time into a relative age. Both times go through the same "yyyy-MM-dd
                // HH:mm:ss" pattern in the default time zone, so milliseconds drop out of now as
                // well. For example, created 10:00:00 and now 12:30:15 give 9015 seconds, 150
                // minutes, 2 hours and 0 days, which shows "2 hrs ago". A 1-minute age shows "Just
                // now" because the test is minutes > 1. A time in the future gives negative
                // values, which also end at "Just now". A ParseException skips the time text for
                // this bind.
                try {
                    final String createdAt = feedAdapter.getItems().get(position).getTime();
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date startDate = sdf.parse(createdAt);

                    Date date = new Date();
                    String nowStr = sdf.format(date);
                    Date nowDate = sdf.parse(nowStr);
                    Log.d("bothdate", createdAt + " " + nowStr);

                    long seconds = (nowDate.getTime() - startDate.getTime()) / 1000;
                    long minutes = seconds / 60;
                    long hours = minutes / 60;
                    long days = hours / 24;


                    if (days > 0) {
                        if (days > 1) {
                            holder.timeText.setText( days + " days ago");
                        } else {
                            holder.timeText.setText( days + " day ago");
                        }
                    } else if (hours >= 1) {
                        if (hours > 1) {
                            holder.timeText.setText( hours + " hrs ago");
                        } else {
                            holder.timeText.setText( hours + " hr ago");
                        }
                    } else if (minutes > 1) {
                        holder.timeText.setText( minutes + " mins ago");
                    } else {
                        holder.timeText.setText("Just now");
                    }


                    // Logging only; the shown text does not depend on this test.
                    if (startDate.before(nowDate)) {
                        Log.e("oldDate", "is previous date");
                        Log.e("Difference: ", " seconds: " + seconds + " minutes: " + minutes + " hours: " + hours + " days: " + days);
                    }


                } catch (ParseException e) {
                    e.printStackTrace();
                }


                String userImageUrl = feedAdapter.getItems().get(position).getUserImage();
                if(!userImageUrl.equals("")) {
                    // onlyScaleDown makes the 250x250 resize apply only to larger images; smaller
                    // ones keep their size.
                    Picasso.with(context).load(userImageUrl).placeholder(R.drawable.dummy_groom)
                            .resize(250, 250).onlyScaleDown()
                            .error(R.drawable.dummy_groom).into(holder.userImage);
                } else {
                    // A load still on its way for the row's previous post must not land here.
                    Picasso.with(context).cancelRequest(holder.userImage);
                    holder.userImage.setImageResource(R.drawable.default_menu);
                }

                // An empty status hides the text view so the row collapses; otherwise it is shown
                // again, since a recycled row may have hidden it.
                if (feedAdapter.getItems().get(position).getStatus().equalsIgnoreCase("")) {
                    holder.statusText.setVisibility(View.GONE);
                } else {
                    holder.statusText.setVisibility(View.VISIBLE);
                    holder.statusText.setText(feedAdapter.getItems().get(position).getStatus());
                }

                holder.commentCountText.setText(feedAdapter.getItems().get(position).getCommentCount());
                holder.likeCountText.setText(feedAdapter.getItems().get(position).getLikeCount()

                );

                // A post without an image hides the image view. Otherwise the view is made visible
                // again and loaded, and the holder is stored as its tag.
                if (feedAdapter.getItems().get(position).getImage().equals("")) {
                    holder.feedImage.setVisibility(View.GONE);
                } else {
                    holder.feedImage.setVisibility(View.VISIBLE);
                    String feedImageUrl = feedAdapter.getItems().get(position).getImage();
                    if (!feedImageUrl.equals("")) {
                        Picasso.with(context).load(feedImageUrl).placeholder(R.drawable.default_img)
                                .error(R.drawable.default_img).into(holder.feedImage);
                    }
                    holder.feedImage.setTag(holder);
                }


                // Opens the comment screen with the post id and its list position, then closes
                // this screen. position is the one captured at bind time.
                holder.commentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, DisplayCommentActivity.class);
                        intent.putExtra("feedid", feedItems.get(position).getId());
                        intent.putExtra("position", position);
                        startActivity(intent);
                        finish();
                    }
                });
                // Shares the text saved under "share_content" as plain text through the system
                // chooser; when that text is empty, the tap does nothing.
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            String sharedData = PrefsHelper.getString(context, "share_content");
                            if (!sharedData.equals("")) {
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, sharedData);
                                sharingIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sharingIntent, "Share data!"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The button's view id is set to the post id, so feed ids must parse as int or
                // binding throws NumberFormatException.
                holder.likeButton.setId(Integer.parseInt(feedItems.get(position).getId()));
                // Only "no" shows the empty heart; any other value shows the red one.
                if (feedItems.get(position).getMyLikeStatus().equals("no"))
                    holder.likeButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                else
                    holder.likeButton.setImageResource(R.drawable.ic_like_red_24dp);


                // Opens the full image in DisplayImageActivity and then closes this screen; posts
                // without an image do nothing here.
                holder.feedImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!feedAdapter.getItems().get(position).getImage().equals("")) {
                            Intent intent = new Intent(context, DisplayImageActivity.class);
                            intent.putExtra("url", feedAdapter.getItems().get(position).getImage());
                            startActivity(intent);
                            finish();
                        }

                    }
                });


                // With a network, the tap changes the row first and then tells the server. Status
                // and count flip in feedItems, DisplayCommentActivity.liked mirrors the new state,
                // and the whole list rebinds. For example, status "no" with count "4" becomes
                // "yes" with "5" and sends "like", and the next tap goes back to "no" and "4" and
                // sends "unlike". Without a network, nothing changes and a toast is shown.
                holder.likeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String action = "";
                        if (NetworkUtils.isNetworkAvailable(context)) {


                            if (feedItems.get(position).getMyLikeStatus().equals("no")) {
                                feedItems.get(position).setMyLikeStatus("yes");
                                DisplayCommentActivity.liked = true;
                                // The count is stored as a string, so it is parsed, changed by one
                                // and turned back into text; a non-numeric count throws here.
                                feedItems.get(position).setLikeCount(String.valueOf(Integer.valueOf(feedItems.get(position).getLikeCount()) + 1));
                                holder.likeButton.setImageResource(R.drawable.ic_like_red_24dp);
                                feedAdapter.notifyDataSetChanged();
                                action = "like";
                            } else {
                                feedItems.get(position).setMyLikeStatus("no");
                                ((ImageView) v).setImageResource(R.drawable.ic_favorite_border_black_24dp);
                                DisplayCommentActivity.liked = false;
                                feedItems.get(position).setLikeCount(String.valueOf(Integer.valueOf(feedItems.get(position).getLikeCount()) - 1));
                                holder.likeButton.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                                feedAdapter.notifyDataSetChanged();
                                action = "unlike";
                            }

                            // The server call runs in the background; the row already shows the
                            // new state before any reply comes back.
                            new LikeTask(feedItems.get(position).getId(), action).execute();
                        } else {
                            Toast.makeText(context, "Please check your Internet Connection    ", Toast.LENGTH_SHORT).show();
                        }
                    }
                });


            }
        });
        toSetup.setAdapter(feedAdapter);


        // Starts loading page pageNumber for this adapter; the progress dialog from onCreate is
        // closed when that load finishes.
        new FeedLoadTask(PrefsHelper.getString(context,"userid"),10).execute();
    }

    /**
     * The picker is opened only once the camera permission is held. Otherwise, on Android 6.0 and
     * later, the permission is requested and onRequestPermissionsResult opens the picker once it
     * is granted.
     */
    private void openImagePicker() {
        int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, permissionRequestCode);
            }
        } else {
            CropImage.startPickImageActivity(this);
        }
    }

    /**
     * Picks a decode step that keeps the image near the requested size. The step is the smaller of
     * the rounded height and width ratios. It then grows until the pixel count after sampling is
     * no more than twice the requested area. For example, 4000x3000 asked to fit 612x459 gives
     * both ratios round(6.54) = 7. After that, 12,000,000 / 49 = 244,898 is under the cap of
     * 561,816, so 7 is returned. An image already inside the request keeps step 1.
     */
    public int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory, so this will take that
        // into account.
        final float totalPixels = width * height;
        // Cap used by the loop below: twice the requested pixel area.
        final float totalReqPixelsCap = reqWidth * reqHeight * 2;

        while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
            inSampleSize++;
        }

        return inSampleSize;
    }

    /**
     * Shrinks a cropped image to fit inside 612x816, keeping its aspect ratio. It first reads only
     * the bounds, chooses the output size and a decode step, and decodes the file smaller. It then
     * stretches that decode onto a bitmap of exactly the output size and turns it upright from its
     * EXIF orientation. A JPEG copy is also written to a new file, and the in-memory bitmap is
     * returned.
     */
    public Bitmap cropToBitmap(CropImage.ActivityResult result) {
        String pathForExif = getFileFromUri(context, result.getUri()).getAbsolutePath();

        BitmapFactory.Options options = new BitmapFactory.Options ();
        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, no pixels are decoded and bitmap stays null; only outWidth
        // and outHeight are filled in.
        Bitmap bitmap = BitmapFactory.decodeFile(getFileFromUri(context, result.getUri()).getAbsolutePath(), options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;

        // fit the image into 612x816, keeping its aspect ratio
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        // Width over height, compared with 612/816 = 0.75 to choose which side reaches its limit.
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        int outWidth;
        int outHeight;

        // An image inside the box keeps its size. A narrower one is fixed at 816 high; for
        // example, 3000x5000 (ratio 0.6) gives 489x816. A wider one is fixed at 612 wide; for
        // example, 4000x3000 (ratio 1.33) gives 612x459. An exact 0.75 ratio such as 3000x4000
        // gives 612x816.
        if (actualHeight <= maxHeight && actualWidth <= maxWidth) {
            outWidth = actualWidth;
            outHeight = actualHeight;
        } else if (imgRatio < maxRatio) {
            outHeight = (int) maxHeight;
            outWidth = (int) (actualWidth * (maxHeight / actualHeight));
        } else if (imgRatio > maxRatio) {
            outHeight = (int) (maxWidth / actualWidth * actualHeight);
            outWidth = (int) maxWidth;
        } else {
            outHeight = (int) maxHeight;
            outWidth = (int) maxWidth;
        }

        // The step comes from the original bounds still held in options. inJustDecodeBounds is
        // then turned off so the next decode returns real pixels.
        options.inSampleSize = calculateSampleSize(options, outWidth, outHeight);
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        // A 16 KB scratch buffer that the decoder uses while reading the file.
        options.inTempStorage = new byte[16 * 1024];

        try {
            // After this decode, options.outWidth and outHeight hold the size of the smaller
            // decoded bitmap; the ratios below use these values.
            bitmap = BitmapFactory.decodeFile(pathForExif, options);

        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        Bitmap scaledBitmap = null;

        try {
            scaledBitmap = Bitmap.createBitmap (outWidth, outHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // Scale factors that stretch the decoded bitmap to exactly outWidth x outHeight. Scaling
        // about the centre, with the bitmap drawn centred, makes it fill the output canvas.
        float ratioX = outWidth / (float)options.outWidth;
        float ratioY = outHeight / (float)options.outHeight;
        float middleX = outWidth / 2.0f;
        float middleY = outHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2, new Paint (Paint.FILTER_BITMAP_FLAG));


        //check the rotation of the image and display it properly
        ExifInterface exif;
        // EXIF orientations 6, 3 and 8 rotate the output by 90, 180 and 270 degrees. Any other
        // value, including the 0 used when the tag is missing, leaves the matrix as identity. A 90
        // or 270 turn swaps the sides, so 612x459 becomes 459x612.
        try {
            exif = new ExifInterface (pathForExif);

            int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            }
            else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream out;
        // The copy goes to a new timestamped path as JPEG at quality 80. The returned bitmap is
        // the one drawn above, not one read back from this file.
        String imagePath = createImageFilePath();
        try {
            out = new FileOutputStream(imagePath);
            scaledBitmap.compress (Bitmap.CompressFormat.JPEG, 80, out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }


        return scaledBitmap;
    }

    /**
     * Starts the feed over. It empties the list, resets the page to 1 and puts back the plain
     * layout manager. setupRecyclerView then replaces that with a new header manager and adapter
     * and loads page 1. A new scroll listener follows because the old one tracks the manager that
     * was just replaced. The swipe handler in onCreate repeats these same steps.
     */
    public void refreshFeed(){
        feedItems.clear();
        feedAdapter.notifyDataSetChanged();
        pageNumber = 1;
        recyclerView.setLayoutManager(layoutManager);

        setupRecyclerView(recyclerView);
        scrollListener = new EndlessScrollListener(headerLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                new FeedLoadTask(PrefsHelper.getString(context, "userid"), 10).execute();
            }
        };
        recyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * The folder "MyFolder/Images" under the external storage root is created on first use. Each
     * file is named by the current time in milliseconds.
     */
    public String createImageFilePath() {
        File defaultDir = new File(Environment.getExternalStorageDirectory().getPath(), "MyFolder/Images");
        if (!defaultDir.exists()) {
            defaultDir.mkdirs();
        }

        String imagePath = defaultDir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
        return imagePath;
    }

    /**
     * Builds and shows the compose dialog. The photo fields are cleared first so an earlier crop
     * is not posted by mistake. selectedImageView is pointed at this dialog's preview, where
     * onActivityResult puts a later crop. The profile picture and user name come from the saved
     * preferences.
     */
    public void showPostDialog() {
        selectedBitmap = null;
        hasSelectedImage = false;
        selectedImagePath = "";

        AlertDialog.Builder builder = new AlertDialog.Builder (context);

        LayoutInflater inflater = getLayoutInflater();
        View dialog = inflater.inflate(R.layout.conversation_post_popup, null);


        final EditText statusEditText = (EditText) dialog.findViewById(R.id.statusEditText);
        selectedImageView = (ImageView) dialog.findViewById(R.id.selectedImageView11);
        Button postButton = (Button) dialog.findViewById(R.id.postBtn);
        LinearLayout selectPhotoButton = (LinearLayout) dialog.findViewById(R.id.selectGalleryBtn);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.profileImagePopup);

        String imageProfile = PrefsHelper.getString(this, "image");
        if (!imageProfile.equals("") && imageProfile != null) {
            Picasso.with(context).load(imageProfile).placeholder(R.drawable.default_menu)
                    .error(R.drawable.default_menu).into(imageView);
        }

        TextView name = (TextView) dialog.findViewById(R.id.nameTextView);
        name.setText(PrefsHelper.getString(this, "username"));

        builder.setView(dialog);
        final AlertDialog alertDialog = builder.create();

        // Posting needs a photo or some non-blank text. The status, the photo, the
        // hasSelectedImage flag, a timestamped file name and the saved user and event ids go to
        // PostFeedTask. The dialog closes as soon as the task starts, not when the reply arrives.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedBitmap == null && statusEditText.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "Please enter status or select image to post   ", Toast.LENGTH_SHORT).show();
                } else {
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        try {
                            new PostFeedTask(context, getFileName(), selectedBitmap, PrefsHelper.getString(context, "userid"),
                                    statusEditText.getText().toString(), PrefsHelper.getString(context, "eventid"),
                                    hasSelectedImage, new ResponseCallback() {
                                @Override
                                public void onResponse(String response) {
                                    // Any "message" in the first "data" entry of the reply is
                                    // shown. The feed is then refreshed, whether or not that parse
                                    // worked, and all photo and header text state is cleared.
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        if (jsonObject.getJSONArray("data").getJSONObject(0).has("message")) {
                                            Toast.makeText(context, "" + jsonObject.getJSONArray("data").getJSONObject(0).getString("message"), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    refreshFeed();
                                    hasSelectedImage = false;
                                    selectedImageView.setImageBitmap(null);
                                    selectedImageView.setVisibility(View.GONE);
                                    conversationText.setText("");
                                    selectedBitmap = null;
                                    conversationText.setText("");
                                    selectedImagePath = "";
                                }
                            }).execute();

                            alertDialog.dismiss();
                            awaitingImageResult = false;
                        } catch (Exception e) {
                            Toast.makeText(context, "Please check your Internet Connection    ", Toast.LENGTH_SHORT).show();
                            e.getMessage();
                        }
                    } else {
                        Toast.makeText(context, "Please check your Internet Connection    ", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // Marks this dialog as waiting, so the crop result fills its preview and does not open a
        // new dialog.
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                awaitingImageResult = true;
                openImagePicker();
            }
        });


        alertDialog.show();
    }

    /**
     * The file name has the form "IMG_PIC_" plus the local date and time to the second, with a
     * ".jpg" ending.
     */
    public String getFileName() {
        String timeStamp = new SimpleDateFormat ("yyyyMMdd_HHmmss", Locale.getDefault()).format (new Date ());
        String imageFileName = "IMG_PIC_" + timeStamp + ".jpg";
        return imageFileName;
    }

    /**
     * Handles both image steps. A picker result either asks for storage read permission, when the
     * library says it is needed, or goes on to the crop screen. A successful crop is shrunk by
     * cropToBitmap and put into the dialog's preview. showPostDialog must run before the fields
     * are set, because it clears selectedBitmap and hasSelectedImage. A failed crop shows the
     * library's error.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri (context, data);

            if (CropImage.isReadExternalStoragePermissionsRequired(context, imageUri)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
            } else {
                // no permissions required or already grunted, can start crop image activity
                startCropActivity(imageUri);
            }
        }
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult (data);
            if (resultCode == RESULT_OK) {
                if (!awaitingImageResult) {
                    showPostDialog();
                }
                    Bitmap bitmap = cropToBitmap(result);
                    selectedImageView.setVisibility(View.VISIBLE);
                    selectedImageView.setImageBitmap(bitmap);
                    selectedBitmap = bitmap;
                    hasSelectedImage = true;
                    selectedImagePath = getFileFromUri(context, result.getUri()).getAbsolutePath();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Toast.makeText(context, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
            // Reset after every crop result, including a cancel, so the next header pick starts
            // from the no-dialog state.
            awaitingImageResult = false;
        }
    }

    /**
     * Sets up the toolbar, then the list, then paging and swipe refresh. context must be set
     * before setupRecyclerView, which uses it. The progress dialog is shown before the first load,
     * and that load closes it. The scroll listener is made after setup because it needs the
     * headerLayoutManager created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }

        setContentView(R.layout.activity_conversation);
        Toolbar toolbar = (Toolbar) findViewById (R.id.toolbar);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(Menu_Activity.selectedMenuName);
        toolbarTitle.setTextColor(Color.WHITE);
        setSupportActionBar (toolbar);
        getSupportActionBar ().setDisplayHomeAsUpEnabled (true);
        getSupportActionBar ().setDisplayShowHomeEnabled (true);

        // In dashboard mode the navigation button opens Menu_Activity and leaves this screen open;
        // otherwise it just closes this screen.
        if (PrefsHelper.useDashboardIcon) {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_dashboard_black_24dp));
        } else {
            toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        }

        toolbar.setNavigationOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (PrefsHelper.useDashboardIcon) {
                    Intent intent = new Intent(ConversationActivity.this, Menu_Activity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }
        });

        context = this;
        recyclerView = (RecyclerView) findViewById (R.id.itemsRecyclerView);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);



        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle("Loading...");
        progressDialog.show();

        setupRecyclerView (recyclerView);
        if (reloadOnStart) {
            refreshFeed();
        }


        scrollListener = new EndlessScrollListener(headerLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                new FeedLoadTask(PrefsHelper.getString(context, "userid"), 10).execute();
            }
        };
        recyclerView.setOnScrollListener(scrollListener);



        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);

        // Does the same steps as refreshFeed. The spinner stops when a later load finishes with
        // success.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                feedItems.clear();
                feedAdapter.notifyDataSetChanged();
                pageNumber = 1;
                recyclerView.setLayoutManager(layoutManager);

                setupRecyclerView(recyclerView);
                scrollListener = new EndlessScrollListener(headerLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        new FeedLoadTask(PrefsHelper.getString(context, "userid"), 10).execute();
                    }
                };
                recyclerView.setOnScrollListener(scrollListener);
            }

        });


    }

    /**
     * Only the camera code is handled here. If it is granted, the picker opens directly; if it is
     * refused, a toast explains why. Every other code goes to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case permissionRequestCode:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CropImage.startPickImageActivity(this);

                } else {
                    Toast.makeText(context, getString(R.string.denied_permission_camera), Toast.LENGTH_LONG).show();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sets the title again each time the screen returns, since Menu_Activity.selectedMenuName
        // may have changed while it was away.
        toolbarTitle.setText(Menu_Activity.selectedMenuName);
        toolbarTitle.setTextColor(Color.WHITE);
        MyApp.getInstance().trackScreen("Conversation Screen");
    }

    @Override
    protected void onDestroy() {
        // Closed with the screen, so a reply that lands later finds it closed.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }


    /**
     * Loads one feed page off the UI thread. Posts are collected into page and handed to feedItems
     * only in onPostExecute. The adapter field is read when the task is created on the UI thread,
     * which is what lets a refresh drop an older load. pageNumber is read when the task runs, so
     * two loads that overlap ask for the same page.
     */
    class FeedLoadTask extends AsyncTask<Void, Void, Void> {
        String userId;
        int pageSize;
        boolean succeeded = false;
        List<FeedPost> page = new ArrayList<>();
        // A refresh builds a new adapter; a page loaded for the one before it is dropped.
        ParallaxHeaderAdapter<FeedPost> adapter = feedAdapter;

        public FeedLoadTask(String userId, int pageSize) {
            this.pageSize = pageSize;
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FeedApi api = new FeedApi(context);
            JSONObject jsonObject = api.getFeeds(PrefsHelper.getString(context, "userid"), ""+pageNumber, "10");
            Log.d("jsonObject::", "" + jsonObject);

            if (jsonObject != null) {
                try {
                    // The server marks success with the string "true". Any other value leaves
                    // succeeded false and page empty, and the page number stays the same.
                    if (jsonObject.getString("success").equals("true")) {
                        succeeded = true;
                        JSONArray dataArray = jsonObject.getJSONArray("data");
                        for ( int i = 0; i < dataArray.length(); i++ ) {
                            JSONObject object = dataArray.getJSONObject(i);
                            // Each record needs every listed key; the ninth constructor argument
                            // is always "".
                            if ( object != null ) {
                                // Any missing key throws JSONException, which ends the loop and
                                // sets succeeded to false. Records already read from this page
                                // still go to feedItems, while pageNumber is not advanced.
                                page.add(new FeedPost(object.getString("feed_id"), object.getString("feed_status"),
                                        object.getString("feed_username"), object.getString("feed_time"), object.getString("feed_user_image"),
                                        object.getString("feed_image"), object.getString("feed_comment_count"), object.getString("feed_like_count"),
                                        "", object.getString("feed_user_id"), object.getString("feed_mylike_status")));

                            }
                        }
                    }
                } catch ( Exception e ) {
                    e.printStackTrace ();
                    succeeded = false;
                }
            }
            return null;
        }



        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The progress dialog closes whether the load worked or was dropped.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (adapter != feedAdapter) {
                return;
            }
            // Handed over here, on the UI thread that reads feedItems.
            feedItems.addAll(page);
            if (succeeded) {
                pageNumber++;
                swipeRefreshLayout.setRefreshing(false);
                feedAdapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * Holds the views of one conversation_item_row so binding does not look them up again.
     */
    class FeedViewHolder extends RecyclerView.ViewHolder {
        public ImageView userImage;
        public TextView nameText, timeText, statusText, likeCountText, commentCountText;
        public ImageView feedImage;
        public RelativeLayout parentLayout;
        public ImageView likeButton;
        public ImageView commentButton;
        public ImageView shareButton;


        public FeedViewHolder(View itemView) {
            super(itemView);
            userImage = (ImageView) itemView.findViewById (R.id.userImageView);
            nameText = (TextView) itemView.findViewById (R.id.conversation_name);
            timeText = (TextView) itemView.findViewById (R.id.conversation_time);
            statusText = (TextView) itemView.findViewById (R.id.conversation_status);
            parentLayout = (RelativeLayout) itemView.findViewById (R.id.parent);
            likeButton = (ImageView) itemView.findViewById (R.id.likeBtn);
            commentButton = (ImageView) itemView.findViewById (R.id.commnetBtn);
            shareButton = (ImageView) itemView.findViewById (R.id.shareBtn);
            likeCountText = (TextView) itemView.findViewById (R.id.likeCount);
            commentCountText = (TextView) itemView.findViewById (R.id.commentCount);
            feedImage = (ImageView) itemView.findViewById (R.id.conversaton_feedimage);
        }
    }

    /**
     * Sends a like or unlike for one post. The row was already changed before this task started.
     * The result only sets succeeded, or errorMessage from the reply's "error" field, and does not
     * change the screen.
     */
    class LikeTask extends AsyncTask<Void, Void, Void> {
        String action;
        String feedId;
        boolean succeeded = false;
        String errorMessage = "";

        public LikeTask(String feedId, String action) {
            this.action = action;
            this.feedId = feedId;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            FeedApi api = new FeedApi(context);
            // Uses the user id saved in preferences, with the post id and the action chosen by the
            // like button.
            JSONObject jsonObject = api.likeFeed(PrefsHelper.getString(context, "userid"), feedId, action);
            if (jsonObject != null) {
                try {
                    if (jsonObject.getString("success").equals("true")) {
                        succeeded = true;
                    } else {
                        errorMessage = jsonObject.getString("error");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (succeeded) {
                if (action.equals("like")) {

                }
            }
        }
    }
}
