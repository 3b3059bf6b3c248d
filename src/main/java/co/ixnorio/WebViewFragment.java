/*
 * Shows a web page in a WebView with JavaScript and DOM storage enabled, and lets the back key
 * step through the page history. The address is chosen in order: initialUrl if set, else
 * customUrl. Failing both, it is the configured protocol and domain plus the path and query from
 * getUrlPath and getQueryString, which subclasses can override. Each load sends an app-identifying
 * header, plus the stored session token for https URLs on the configured domain host only.
 */
package co.ixnorio;

import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import co.ixnorio.db.SessionPrefs;

import com.facebook.FacebookSdk;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseNetworkFragment implements BackPressHandler
{
    private WebView webView;
    private String initialUrl = null;
    private String customUrl = null;

    /**
     * These setters only take effect if called before the view is created, since the URL is read
     * once in loadWebPage.
     */
    public void setCustomUrl(String customUrl)
    {
        this.customUrl = customUrl;
    }

    public String getCustomUrl()
    {
        return customUrl;
    }

    public void setInitialUrl(String initialUrl)
    {
        this.initialUrl = initialUrl;
    }

    public String getInitialUrl()
    {
        return initialUrl;
    }

    public WebViewFragment()
    {
    }

    @Override
    protected void createMainView(ViewGroup parent, LayoutInflater inflater, Bundle savedInstanceState)
    {
        webView = getWebView();
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Compatibility mode lets a secure page load some insecure subresources.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        loadWebPage();
        super.createMainView(parent, inflater, savedInstanceState);

        // Shows the app signature in a text field for Facebook integration
        EditText appKeyTextView = (EditText) findViewById(R.id.appKeyTextView);
        appKeyTextView.setText(FacebookSdk.getApplicationSignature(getActivity()));
    }

    private String buildUrl()
    {
        if(customUrl != null) return customUrl;
        else {
            Resources res = getResources();
            String urlPath = getUrlPath();
            String queryString = getQueryString();
            // With the default empty path and query, this yields the configured base address
            // followed by a bare question mark.
            return res.getString(R.string.web_protocol) + res.getString(R.string.domain) + urlPath + "?" + queryString;
        }
    }

    @Override
    public boolean onBackPress()
    {
        // Returns true when the WebView used the back press to go back a page; false leaves it to
        // the caller.
        if (webView.canGoBack())
        {
            webView.goBack();
            return true;
        }

        return false;
    }

    protected String getUrlPath()
    {
        return "";
    }

    protected String getQueryString()
    {
        return "";
    }

    private WebView getWebView()
    {
        return (WebView)findViewById(R.id.webview);
    }

    private void loadWebPage()
    {
        WebView webView = getWebView();
        webView.setWebViewClient(createWebViewClient());
        // Page console output goes to logcat under the MyApplication tag, and returning true marks
        // each message as handled.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", cm.message() + " -- From line "
                        + cm.lineNumber() + " of "
                        + cm.sourceId() );
                return true;
            }
        });

        String url = initialUrl != null ? initialUrl : buildUrl();

        Map<String, String> extraHeaders = new HashMap<>();
        // The session token is attached only when the target host matches the app domain and the
        // scheme is https. This keeps it from being sent to other sites or in the clear.
        if (isAppDomainUrl(url))
        {
            String sessionId = new SessionPrefs(getActivity()).getSession().getSessionId();
            extraHeaders.put("ixnorio-token", sessionId);
        }
        // This header is added for every URL, app domain or not.
        extraHeaders.put("ixnorio-mobile-app", "android");

        webView.loadUrl(url, extraHeaders);
    }

    /**
     * Requires https and compares the host, ignoring case, with the host parsed from the
     * configured base address. Example: an http URL on the same host fails, so the token is left
     * out; an https URL on another host also fails. A URL without a host yields null and fails.
     */
    private boolean isAppDomainUrl(String url)
    {
        if (url == null)
        {
            return false;
        }
        Resources res = getResources();
        Uri base = Uri.parse(res.getString(R.string.web_protocol) + res.getString(R.string.domain));
        Uri target = Uri.parse(url);
        String scheme = target.getScheme();
        String host = target.getHost();
        return host != null && host.equalsIgnoreCase(base.getHost())
                && "https".equalsIgnoreCase(scheme);
    }

    protected WebViewClient createWebViewClient()
    {
        // Returning false lets the WebView load each link itself inside this fragment; subclasses
        // can supply a different client.
        return new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }
        };
    }

    @Override
    public int getContentLayout()
    {
        return R.layout.base_web_view_layout;
    }

    @Override
    protected int getToolbarTitle()
    {
        return R.string.app_name;
    }
}
