/*
 * Shows the mall join rules in a pull-to-refresh web view and offers a button to phone a contact
 * number. attachPullRefreshView builds the layout, links the web view to the inherited
 * pull-refresh frame and starts loading at once. refresh posts to the server and renders the
 * joinrule_content field of the JSON reply. A failed request or an unreadable reply shows a toast,
 * marks the screen failed and ends the refresh.
 */
package com.qualalix.diamond.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import com.qualalix.diamond.R;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.widget.dialog.BaseDialog;
import com.qualalix.diamond.widget.dialog.DialogConfirm;
import com.qualalix.diamond.widget.pullrefresh.PtrWebView;
import com.qualalix.libraryvolley.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinRuleFragment extends BaseFragment {
    private PtrWebView webView;

    @Override
    protected void attachPullRefreshView(LinearLayout container) {
        setCustomTitle("商城入驻细则");
        View.inflate(sActivity, R.layout.fragment_join_rule, container);
        webView = (PtrWebView) container.findViewById(R.id.webView);
        // Links the web view to the pull-refresh frame inherited from the base fragment.
        webView.setPtrFramelayout(ptrFrameLayout);
        container.findViewById(R.id.contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogConfirm dialogConfirm = new DialogConfirm(sActivity, "请拨打 000-00000000", new BaseDialog.OnConfirmListener() {
                    // The confirm button carries the cancel label set below, so it has nothing to
                    // do here.
                    @Override
                    public void onConfirm(Object data) {

                    }

                    // The cancel button is labelled "call", so cancelling dials the number
                    @Override
                    public void onCancel() {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-00000000"));
                        sActivity.startActivity(intent);
                    }
                });
                dialogConfirm.setCancelText("呼叫");
                dialogConfirm.setConfirmText("取消");
                dialogConfirm.show();
            }
        });
        // Starts loading as soon as the view is built, without waiting for the user to pull.
        autoRefresh();
    }

    @Override
    public void refresh() {
        VolleyHelper.stringPost("http://www.shop.example/index.php/Home/CompanyGetData/getJoinRule.html",
                new CommonResponse() {
                    @Override
                    public void onFailure(String errorHint) {
                        CommonUtils.showToast(errorHint);
                        failure();
                        refreshComplete();
                    }

                    @Override
                    public void onSuccess(String result) {
                        // The spinner ends before parsing, so a parse error that reaches onFailure
                        // calls refreshComplete a second time.
                        refreshComplete();
                        try {

                            JSONObject data = new JSONObject(result);
                            // Html.fromHtml(...).toString() unescapes the stored text, for example
                            // "&lt;p&gt;" becomes "<p>", and that text is then loaded as HTML.
                            // With a null base URL, relative links have no base to resolve
                            // against.
                            webView.loadDataWithBaseURL(null, Html.fromHtml(data.getString("joinrule_content")).toString(), "text/html", "utf-8", null);
                        } catch (JSONException e) {
                            // A non-JSON body or a missing key takes the same failure path as a
                            // failed request.
                            onFailure("服务器错误");
                            e.printStackTrace();
                        }
                    }
                });
    }
}
