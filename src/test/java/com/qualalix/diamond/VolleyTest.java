/*
 * Tests the networking layer built on Volley. Images load through the shared loader and end up in
 * its cache, and CommonResponse maps the JSON state field to success or a failure message.
 * VolleyErrorHelper turns error types and HTTP statuses into user messages, and VolleyHelper joins
 * URLs and percent-encodes parameters. StringRequestCompat picks a JSON or form body and adds an
 * Authorization header from the static VolleyHelper.TOKEN.
 */
package com.qualalix.diamond;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.qualalix.diamond.utils.volley.CommonResponse;
import com.qualalix.diamond.utils.volley.VolleyErrorHelper;
import com.qualalix.libraryvolley.RectNetworkImageView;
import com.qualalix.libraryvolley.StringRequestCompat;
import com.qualalix.libraryvolley.VolleyHelper;
import com.qualalix.libraryvolley.imagecache.ImageCacheManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class VolleyTest extends BaseAppTest {

    @Test
    public void networkImageIsFetchedThroughTheSharedLoaderAndCached() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // getRequestQueue is called before the image view is used, so the queue is set up ahead of
        // the first image request.
        VolleyHelper.getRequestQueue();
        final RectNetworkImageView image = new RectNetworkImageView(activity);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(image,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        String url = "http://www.shop.example/Uploads/catalogue/ring2.png";
        image.setImageUrl(url);
        waitFor("the image", () -> image.getDrawable() instanceof BitmapDrawable);
        // The decoded bitmap must be 240 pixels wide, and the loader must report the URL cached
        // for size 0 by 0 with FIT_CENTER scaling.
        assertEquals(240, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertTrue(ImageCacheManager.getInstance().getImageLoader().isCached(url, 0, 0, ImageView.ScaleType.FIT_CENTER));
    }

    /**
     * Feeds a body straight into an anonymous CommonResponse and returns the first callback
     * result. That is "ok " plus rows on success, the failure message otherwise, or null if
     * neither callback ran.
     */
    private static String answer(String body) {
        final List<String> answers = new ArrayList<>();
        new CommonResponse() {
            @Override
            public void onSuccess(String rows) {
                answers.add("ok " + rows);
            }

            @Override
            public void onFailure(String error) {
                answers.add(error);
            }
        }.onResponse(body);
        return answers.isEmpty() ? null : answers.get(0);
    }

    @Test
    public void commonResponseReadsTheState() {
        // Only state 200 is success, and rows is passed on as the raw string. Every other state
        // has its own message, and an empty or non-JSON body falls back to the same message as
        // state 100.
        assertEquals("ok [1]", answer("{\"state\":200,\"rows\":\"[1]\"}"));
        assertEquals("服务器错误", answer("{\"state\":100,\"rows\":\"\"}"));
        assertEquals("服务器忙", answer("{\"state\":300}"));
        assertEquals("暂时无法提供服务", answer("{\"state\":400}"));
        assertEquals("服务器发生未知错误", answer("{\"state\":500}"));
        assertEquals("服务器错误", answer(""));
        assertEquals("服务器错误", answer("<html>502 Bad Gateway</html>"));
        // The literal body null triggers neither callback, so the helper returns null.
        assertNull(answer("null"));
    }

    /**
     * Wraps a status and body in a NetworkResponse with no headers, so the ServerError carries
     * them the way a real reply would.
     */
    private static VolleyError serverError(int status, String body) {
        return new ServerError(new NetworkResponse(status, body.getBytes(), false, 0, Collections.emptyList()));
    }

    @Test
    public void errorMessagesFollowTheErrorAndTheStatus() {
        // Timeout, network and plain errors are told apart by type, and a ServerError with no
        // response gets the general server message.
        assertEquals("网络超时，请稍后重试", VolleyErrorHelper.getMessage(new TimeoutError()));
        assertEquals("网络连接断开", VolleyErrorHelper.getMessage(new NetworkError()));
        assertEquals("操作失败，请稍后重试", VolleyErrorHelper.getMessage(new VolleyError()));
        assertEquals("服务器错误，请稍后重试", VolleyErrorHelper.getMessage(new ServerError()));
        // Status 401 and an AuthFailureError both give the login message, even when the
        // AuthFailureError carries status 422, so its type decides over its status.
        assertEquals("网络路径不存在", VolleyErrorHelper.getMessage(serverError(404, "")));
        assertEquals("授权异常，请重新登录", VolleyErrorHelper.getMessage(serverError(401, "")));
        assertEquals("授权异常，请重新登录", VolleyErrorHelper.getMessage(new AuthFailureError(new NetworkResponse(422, new byte[0], false, 0, Collections.emptyList()))));
        // For status 400 the body is read as JSON. error_description is shown as it stands;
        // otherwise the first entry of a ModelState list is shown. An empty ModelState, a body
        // that is not JSON, and status 500 all fall back to the general server message.
        assertEquals("手机号已注册", VolleyErrorHelper.getMessage(serverError(400, "{\"error_description\":\"手机号已注册\"}")));
        assertEquals("验证码错误", VolleyErrorHelper.getMessage(serverError(400, "{\"ModelState\":{\"code\":[\"验证码错误\"]}}")));
        assertEquals("服务器错误，请稍后重试", VolleyErrorHelper.getMessage(serverError(400, "{\"ModelState\":{}}")));
        assertEquals("服务器错误，请稍后重试", VolleyErrorHelper.getMessage(serverError(400, "not json")));
        assertEquals("服务器错误，请稍后重试", VolleyErrorHelper.getMessage(serverError(500, "")));
    }

    @Test
    public void urlsAndFormBodiesAreJoinedEncoded() throws Exception {
        assertEquals("http://a/b", VolleyHelper.resolve("http://a/", "/b"));
        assertEquals("http://a/b", VolleyHelper.resolve("http://a", "b"));
        assertEquals("http://a//b", VolleyHelper.resolve("http://a//", "/b"));
        Map<String, Object> params = new LinkedHashMap<>();
        // An empty map adds no question mark. Otherwise parameters follow in map order, a null
        // value is written as the text null, a space becomes %20 rather than a plus, and &, = and
        // the non-ASCII character are percent-encoded as UTF-8 bytes.
        assertEquals("http://a", VolleyHelper.resolve("http://a", params));
        params.put("pt", 1);
        params.put("pb", null);
        params.put("q", "a b&c=戒");
        assertEquals("pt=1&pb=null&q=a%20b%26c%3D%E6%88%92", VolleyHelper.joinParams(params));
        assertEquals("http://a?pt=1&pb=null&q=a%20b%26c%3D%E6%88%92", VolleyHelper.resolve("http://a", params));

        // The listener records requests as they are queued, so the form post's body can still be
        // read after the request is cancelled by its URL.
        final List<Request<?>> queued = new ArrayList<>();
        RequestQueue.RequestEventListener listener = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                queued.add(request);
            }
        };
        VolleyHelper.getRequestQueue().addRequestEventListener(listener);
        params.clear();
        params.put("token", "AbC");
        VolleyHelper.formPost("http://www.shop.example/none", params, null);
        VolleyHelper.cancelPendingRequests("http://www.shop.example/none");
        // The queue is reached through a static getter, so the listener is removed here to stop it
        // collecting requests made elsewhere.
        VolleyHelper.getRequestQueue().removeRequestEventListener(listener);
        assertEquals("token=AbC", new String(queued.get(0).getBody(), "utf-8"));
    }

    @Test
    public void requestBodiesAndTheTokenHeader() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", 3);
        // A map body makes a POST with JSON content, a string body is sent as form data, and the
        // constructor without a body gives a null body.
        StringRequestCompat json = new StringRequestCompat("http://a", params, null, null);
        assertEquals(Request.Method.POST, json.getMethod());
        assertEquals("{\"id\":3}", new String(json.getBody(), "utf-8"));
        assertEquals("application/json; charset=utf-8", json.getBodyContentType());
        StringRequestCompat form = new StringRequestCompat("http://a", "id=3", null, null);
        assertEquals("id=3", new String(form.getBody(), "utf-8"));
        assertTrue(form.getBodyContentType().startsWith("application/x-www-form-urlencoded"));
        assertNull(new StringRequestCompat("http://a", null, null).getBody());

        // TOKEN is read each time headers are built, so the same request gains or loses the
        // Authorization header as it changes. It is set back to null at the end so later code sees
        // no token.
        VolleyHelper.TOKEN = null;
        assertTrue(form.getHeaders().isEmpty());
        VolleyHelper.TOKEN = "7";
        assertEquals("7", form.getHeaders().get("Authorization"));
        VolleyHelper.TOKEN = null;
    }
}
