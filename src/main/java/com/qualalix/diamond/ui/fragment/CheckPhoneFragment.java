/*
 * Logs a user in by phone number and SMS code. The user requests a code, which starts a 60 second
 * lockout countdown on the request button. The user then submits the number and code, and on
 * success the returned member id is stored as the app token, both in memory and in local storage.
 * Both a successful login and the back action go through onBack, which posts a LOGIN event tagged
 * with the target passed in the arguments and then finishes the activity.
 */
package com.qualalix.diamond.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qualalix.diamond.App;
import com.qualalix.diamond.R;
import com.qualalix.diamond.event.EventCommon;
import com.qualalix.diamond.event.EventType;
import com.qualalix.diamond.ui.activity.BaseActivity;
import com.qualalix.diamond.utils.CommonUtils;
import com.qualalix.diamond.utils.ViewUtil;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.libraryvolley.VolleyHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPhoneFragment extends BaseFragment implements View.OnClickListener, BaseActivity.OnBackListener {

    private EditText phone;
    private EditText code;
    private TextView getCode;
    /**
     * Passed through unchanged into the LOGIN event, so listeners can tell which screen asked for
     * the login.
     */
    private String target;
    /**
     * Kept so onDestroy can cancel it; it stays null until a code has been sent.
     */
    private CountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            target = getArguments().getString("target");
        } else {
            throw new IllegalArgumentException("缺少target参数");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCustomTitle("验证登录");
        // Registers onBack with the activity, so pressing back also posts the LOGIN event, even if
        // no login happened.
        setOnBackListener(this);
        View view = inflater.inflate(R.layout.fragment_check_phone, container, false);
        phone = (EditText) view.findViewById(R.id.phone_number);
        code = (EditText) view.findViewById(R.id.security_code);
        getCode = (TextView) view.findViewById(R.id.get_code);
        getCode.setOnClickListener(this);
        view.findViewById(R.id.confirm).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                if (validPhoneNumber()) {
                    getCode();
                }
                break;
            case R.id.confirm:
                // Confirm requires a valid phone number and a non-empty code field. Validation
                // stops at the first failure, so only one message is shown.
                if (validPhoneNumber() && ViewUtil.validateTextView(sActivity, code)) {
                    checkCode();
                }
                break;
            default:
                break;
        }
    }

    // 判断手机号码是否合法
    private boolean validPhoneNumber() {
        boolean result = false;
        // A two-step check: ViewUtil first checks the field itself, then CommonUtils checks the
        // number's format. A toast is shown here only for the format failure.
        if (ViewUtil.validateTextView(sActivity, phone)) {
            if (CommonUtils.validPhoneNumber(phone.getText().toString())) {
                result = true;
            } else {
                CommonUtils.showToast(sActivity, "手机号码格式错误");
            }
        }

        return result;
    }

    // 获取验证码
    private void getCode() {
        showProgress("正在发送验证码...");

        Map<String, Object> params = new HashMap<>();
        // The number is trimmed before sending, but the format check above ran on the untrimmed
        // text.
        params.put("member_telephone", phone.getText().toString().trim());

        VolleyHelper.formPost("http://www.jewelry-mall.example/index.php/Home/MemberGetData/getValidCode.html", params, new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                hideProgress();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                CommonUtils.showToast("发送成功，请注意查收");
                // The countdown starts only after the server accepts the request, so a failed send
                // leaves the button enabled for a retry.
                startCounterDown();

                // The 200 ms post gives the dialog time to close before focus moves and the
                // keyboard opens on the code field.
                code.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        code.requestFocus();
                        CommonUtils.showKeyboard(code);
                    }
                }, 200);
            }
        });
    }

    // 计时器
    private void startCounterDown() {
        getCode.setEnabled(false);

        // Runs for 60 seconds and ticks once per second. The button stays disabled until onFinish.
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The cast applies before the division, which is harmless in this range. For
                // example, 59000 ms remaining gives 59, and 999 ms gives 0.
                int second = (int) millisUntilFinished / 1000;
                getCode.setText("剩余" + second + "秒");
            }

            @Override
            public void onFinish() {
                getCode.setText("获取验证码");
                getCode.setEnabled(true);
            }
        };

        timer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any ticks that are still pending, so they don't update the button after the
        // fragment is destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void checkCode() {
        showProgress("正在验证...");
        Map<String, Object> params = new HashMap<>();
        params.put("member_telephone", phone.getText().toString().trim());
        params.put("validcode", code.getText().toString().trim());

        VolleyHelper.formPost("http://www.jewelry-mall.example/index.php/Home/MemberGetData/getMemberLogin.html", params, new CommonResponse() {
            @Override
            public void onFailure(String errorHint) {
                hideProgress();
                CommonUtils.showToast(errorHint);
            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                try {
                    JSONObject json = new JSONObject(result);
                    // The numeric member_id from the response becomes the session token. A missing
                    // key or a non-JSON body ends in the catch below.
                    int token = json.getInt("member_id");
                    App.getContext().token = String.valueOf(token);
                    CommonUtils.saveStringToLocal("token", App.getContext().token);
                    onBack();
                } catch (JSONException e) {
                    // Parse errors use the same failure path as network errors. That path hides
                    // the progress again, which it does after every failure.
                    onFailure("登录失败，请稍后重试");
                }
            }
        });
    }

    private void goToTarget(String phone, String code) {
        Bundle bundle = new Bundle();
        bundle.putString("member_telephone", phone);
        bundle.putString("ValidCode", code);
        sActivity.finish();
    }

    @Override
    public void onBack() {
        // The same LOGIN event is posted whether login succeeded or the user just backed out;
        // listeners can compare the token to tell the two apart.
        postEvent(new EventCommon(target, EventType.LOGIN));
        sActivity.finish();
    }
}
