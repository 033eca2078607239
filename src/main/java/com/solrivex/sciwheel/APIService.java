/*
 * Builds authenticated HTTP requests against a server root and sends them asynchronously with
 * OkHttp. There are three requests: a project listing, a JSON post that saves a URL, and a
 * multipart PDF upload that reports progress. The constructor fixes the root and the bearer header
 * that every request carries. Each method creates its own client and hands the outcome to the
 * caller's Callback, which runs on OkHttp's background thread rather than the UI thread.
 */
package com.solrivex.sciwheel;

import com.solrivex.sciwheel.util.Listener;
import com.solrivex.sciwheel.util.ProgressRequestBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class APIService {

    private String mApiRoot;
    private String mAuthHeader;

    public static final String API_ROOT = "apiRoot";
    public static final String TOKEN = "token";

    public APIService(String apiRoot, String token) {
        mApiRoot = apiRoot;
        // Prefixing once here means every request sends the same header; an empty token yields
        // "Bearer " with nothing after it.
        mAuthHeader = "Bearer " + token;
    }

    protected void fetchProjects(Callback callback) {
        OkHttpClient client = new OkHttpClient();
        String url = mApiRoot + "/work/projects?size=0";
        Request request = new Request.Builder().addHeader("Authorization", mAuthHeader)
                .url(url).build();
        client.newCall(request).enqueue(callback);
    }

    protected void saveRef(String url, String projectId, Callback callback)
            throws IOException, JSONException {

        OkHttpClient client = new OkHttpClient();

        JSONObject json = new JSONObject();
        json.put("url", url);
        // A null projectId leaves the key out of the body entirely instead of sending a JSON null.
        if (projectId != null) {
            json.put("projectId", projectId);
        }

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, json.toString());
        Request request = new Request.Builder().addHeader("Authorization", mAuthHeader)
                .url(mApiRoot + "/work/references")
                .post(body).build();
        client.newCall(request).enqueue(callback);
    }

    public void uploadPDF(String filename, InputStream fileStream, String projectId,
                          Listener listener, Callback callback) throws JSONException {
        // The read timeout of 10 × 60 × 1000 = 600,000 ms replaces the default only for this
        // upload client; the listing and save requests keep OkHttp's defaults.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(10 * 60 * 1000, TimeUnit.MILLISECONDS) // 10 mins
                .build();

        String suffix = ".pdf";
        int length = filename.length();
        // The check is case-sensitive and needs at least one character before the suffix: "report"
        // becomes "report.pdf" and "a.pdf" is kept, while ".pdf" (length 4) becomes ".pdf.pdf" and
        // "A.PDF" becomes "A.PDF.pdf".
        if (length <= 4 || !suffix.equals(filename.substring(length - 4))) {
            filename = filename + ".pdf";
        }

        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("resourceFiles", filename,
                        new ProgressRequestBody(fileStream, listener));
        // The literal string "null" is treated like a missing id, so the form then carries only
        // the file part.
        if (projectId != null && !"null".equals(projectId)) {
            builder.addFormDataPart("projectId", projectId);
        }
        MultipartBody body = builder.build();
        Request request = new Request.Builder().addHeader("Authorization", mAuthHeader)
                .url(mApiRoot + "/work/references/pdf").post(body).build();

        client.newCall(request).enqueue(callback);
    }
}
