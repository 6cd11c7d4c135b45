/*
 * Shows a document passed in by intent, with the "name" extra as its title and the "url" extra
 * rendered in a WebView through the Google Docs viewer. The toolbar arrow and a separate back
 * image both finish the screen. A private WebViewClient keeps link taps inside the same WebView,
 * and the window stays awake while the screen is open.
 */
package com.elvavan.scrossapp.bwsmartcity;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvavan.scrossapp.R;

public class OpenDocuUrlActivity extends AppCompatActivity {

    WebView webView;
    Context context;

    ImageView backButton;
    RelativeLayout documentNameLayout;
    TextView documentName;
    private TextView fileTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
      /* Build.VERSION.SDK_INT is supported by OS and Build.VERSION_CODES.LOLLIPOP means 21*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.logion_btncolor));
        }
        setContentView(R.layout.activity_open_docu_url);

        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        // The title comes from a static field on the menu screen and reflects the menu entry
        // selected last.
        toolbarTitle.setText(Menu_Activity.selectedMenuName);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_chevron_left_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton = (ImageView) findViewById(R.id.backBtnIv);
        documentNameLayout = (RelativeLayout) findViewById(R.id.documentNameTvLy);
        documentName = (TextView) findViewById(R.id.documentNameTv);
        fileTitle = (TextView) findViewById(R.id.filetitle);
        // The document name shown above the viewer comes from the intent, separate from the
        // toolbar title.
        fileTitle.setText(getIntent().getStringExtra("name"));
        String url = getIntent().getStringExtra("url");
        // Keep the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        webView = (WebView) findViewById(R.id.webViewMapFull);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("http://www.adobe.com/" +
                "devnet/acrobat/pdfs/pdf_open_parameters.pdf");
        // The client is attached before the viewer load below, so navigations from that page go
        // through shouldOverrideUrlLoading.
        webView.setWebViewClient(new DocuWebViewClient());
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Uri.encode percent-encodes the document address so its own query characters stay inside
        // the viewer's url parameter; for example, "a b.pdf" becomes "a%20b.pdf".
        webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        MyApp.getInstance().trackScreen("OpenDocument Screen");

    }

    /**
     * The page start and finish hooks only call the superclass; the link override is the only
     * behaviour added.
     */
    private class DocuWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps every followed link in this WebView
            // instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }

}
