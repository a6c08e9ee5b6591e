/*
 * A Volley POST request whose body is a multipart form with two parts: a text field named params
 * and a JPEG file field named file. The body is built in memory on each getBody call. The response
 * is decoded as a String and handed to the CommonResponse listener, which also serves as the
 * request's error listener.
 */
package com.qualalix.diamond.utils.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * 以multipart/form-data上传图片文件和参数(params, JSON文本)
 */
public class MultipartRequest extends Request<String> {

    /**
     * The boundary is fixed once, when the class loads, so every request in a process shares it.
     */
    private static final String BOUNDARY = "----DiamondFormBoundary" + System.currentTimeMillis();
    private static final String LINE_END = "\r\n";

    private final File file;
    private final String params;
    private final CommonResponse listener;

    public MultipartRequest(String url, File file, String params, CommonResponse listener) {
        super(Method.POST, url, listener);
        this.file = file;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            // Each part opens with -- plus the boundary, and a blank line (two CRLFs) separates a
            // part's headers from its content. The params text is encoded as UTF-8.
            write(body, "--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"params\"" + LINE_END + LINE_END
                    + params + LINE_END);
            write(body, "--" + BOUNDARY + LINE_END
                    + "Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: image/jpeg" + LINE_END + LINE_END);
            // The whole file is copied into the in-memory body in 8 KB chunks.
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            in.close();
            // The leading CRLF ends the file bytes, and the trailing -- after the boundary marks
            // the end of the form.
            write(body, LINE_END + "--" + BOUNDARY + "--" + LINE_END);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("utf-8"));
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String result;
        try {
            // The charset comes from the response's Content-Type, defaulting to UTF-8. An
            // unsupported name falls back to the platform default.
            result = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            result = new String(response.data);
        }
        return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
