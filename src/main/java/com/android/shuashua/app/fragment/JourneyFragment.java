/*
 * Shows a full-screen web page whose address comes from the server at runtime. onCreateView
 * inflates the layout and hides the top bar, then builds the web view with its page and chrome
 * clients. getMallUrl then asks the "wapshopUrlHandler" endpoint for the address, AES-decrypts the
 * reply and loads its "url" field. The host activity must implement FragmentInteraction: onAttach
 * enforces this, and each link the page follows calls setUi on the host. The host drives back
 * navigation through isCanGoBack and canGoBack, and onDestroy releases the web view and clears
 * session cookies.
 */
package com.android.shuashua.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.shuashua.app.R;
import com.android.shuashua.app.activity.PosApplication;
import com.android.shuashua.app.bean.ResponseBean;
import com.android.shuashua.app.util.AESCipher;
import com.android.shuashua.app.util.CodingUtil;
import com.android.shuashua.app.util.MyCallBack;
import com.android.shuashua.app.util.xUtil;
import com.android.shuashua.app.webview.utils.X5WebView;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JourneyFragment extends Fragment {
    private X5WebView mWebView;
    private ViewGroup mViewParent;
    private View view;
    private ProgressBar mPageLoadingProgressBar = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root element's layout attributes are not resolved
        // against the container.
        view = inflater.inflate(R.layout.browser_web_view_layout,
                null);
        // Order matters: initView sets mViewParent before init adds the web view to it, and init's
        // initProgressBar reads from view, which must already be inflated.
        initView();
        init();
        initData();
        return view;
    }

    private void initView() {
        mViewParent = (ViewGroup) view.findViewById(R.id.web_view_id);
        view.findViewById(R.id.top_layout).setVisibility(View.GONE);
    }

    private void initData() {
    }

    /**
     * A maximum of 100 matches the percentages onProgressChanged reports, so its value can be
     * passed straight through.
     */
    private void initProgressBar() {
        mPageLoadingProgressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        mPageLoadingProgressBar.setMax(100);
        mPageLoadingProgressBar.setProgressDrawable(this.getResources()
                .getDrawable(R.drawable.color_progressbar));
    }

    private void init() {
        // Built in code rather than inflated, then added to the web_view_id container so that it
        // fills the container in both directions.
        mWebView = new X5WebView(getActivity(), null);
        mViewParent.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Must run before any page loads, because onProgressChanged uses mPageLoadingProgressBar
        // without a null check.
        initProgressBar();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // listterner is null after onDetach, so a navigation that arrives then skips the
                // host callback.
                if (listterner != null) {
                    listterner.setUi();
                }
                // The host is told first; whether the view loads the link is left to the default
                // handling.
                return super.shouldOverrideUrlLoading(webView, s);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            View myVideoView;
            View myNormalView;
            IX5WebChromeClient.CustomViewCallback callback;

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);

                // Example: a report of 40 shows the bar at 40 of 100, unhiding it if an earlier
                // load had hidden it; a report of 100 hides it until the next load reports a lower
                // value.
                if (i == 100) {
                    mPageLoadingProgressBar.setVisibility(View.GONE);
                } else {
                    if (mPageLoadingProgressBar.getVisibility() == ProgressBar.GONE)
                        mPageLoadingProgressBar.setVisibility(View.VISIBLE);
                    mPageLoadingProgressBar.setProgress(i);
                }
            }

            @Override
            public void onShowCustomView(View view,
                                         IX5WebChromeClient.CustomViewCallback customViewCallback) {
            }

            @Override
            public void onHideCustomView() {
                // Tells the engine the custom view is gone, then drops the callback so a second
                // hide cannot signal twice.
                if (callback != null) {
                    callback.onCustomViewHidden();
                    callback = null;
                }
                // Swaps myVideoView out of its parent and puts myNormalView back in the same
                // parent.
                if (myVideoView != null) {
                    ViewGroup viewGroup = (ViewGroup) myVideoView.getParent();
                    viewGroup.removeView(myVideoView);
                    viewGroup.addView(myNormalView);
                }
            }


        });
        // JavaScript and DOM storage are on for the loaded page, and LOAD_NO_CACHE sends each load
        // to the network instead of serving a cached copy.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // 开启地理位置定位
        mWebView.getSettings().setGeolocationEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Runs last so that every setting is in place before the fetched address can be loaded.
        getMallUrl();
    }

    private void getMallUrl() {
        /**
         * 获取商城url地址
         */
        PosApplication.dialogToast(getActivity(), "", "正在加载...");
        Map<String, String> params = new HashMap<>();
        // The request carries the current user id as spId.
        params.put("spId", PosApplication.userId);
        xUtil.getMap("wapshopUrlHandler", params, new MyCallBack<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean result) {
                super.onSuccess(result);
                Log.d("test", JSON.toJSONString(result));
                PosApplication.dialogToastDismiss(getActivity());
                // A null result only dismisses the dialog; nothing is loaded and nothing is shown.
                if (result != null) {
                    // Only "0000" counts as success; any other code shows respDesc as a toast while
                    // the fragment is still attached.
                    if ("0000".equals(result.getRespCode())) {
                        try {
                            // data is AES-encrypted with CodingUtil.aesKey and must decrypt to a
                            // JSON object with a "url" string. A failed decryption, bad JSON or a
                            // missing key lands in the catch, which only prints the trace and
                            // leaves the page blank.
                            String data = AESCipher.aesDecryptString(result.getData(), CodingUtil.aesKey);
                            JSONObject dataObj = new JSONObject(data);
                            mWebView.loadUrl(dataObj.getString("url"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (isAdded()) {
                        Toast.makeText(getActivity(), result.getRespDesc(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                ex.printStackTrace();
                // getResources and getActivity need the fragment to still be attached when the
                // callback arrives, so a user who has left the screen is not told.
                if (isAdded()) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.network_connection_is_unavailabl), Toast.LENGTH_SHORT).show();
                }
                PosApplication.dialogToastDismiss(getActivity());
            }
        });
    }

    /**
     * Only asks; unlike canGoBack below, it does not move the page.
     */
    public boolean isCanGoBack() {
        return mWebView.canGoBack();
    }

    /**
     * Steps the web view one page back when history allows and returns true; false tells the
     * caller there was no history, so it can handle the back press itself.
     */
    public boolean canGoBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            return false;
        }
    }

    private FragmentInteraction listterner;

    public interface FragmentInteraction {
        void setUi();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Failing at attach time means listterner can be taken as the host whenever the fragment
        // is attached.
        if (activity instanceof FragmentInteraction) {
            listterner = (FragmentInteraction) activity;
        } else {
            throw new IllegalArgumentException("activity must implements FragmentInteraction");
        }


    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the fragment no longer refers to the activity it has left.
        listterner = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            // mWebView is null here only when onCreateView never ran.
            mWebView.destroy();
        }
        // createInstance must come before getInstance, which requires an existing instance;
        // removeSessionCookie then drops session cookies, so the next visit starts a new session.
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
    }

}
