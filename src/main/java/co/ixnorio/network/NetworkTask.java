/*
 * Runs one HTTP request on AsyncTask's background thread and hands the APIData to the listener on
 * the main thread. doInBackground builds the URL from two string resources plus the request path,
 * writes a form body when there is one and reads the whole answer. A status below 400 goes through
 * parseResult, which subclasses override to build their own type; 400 or above makes the answer
 * text the error, and I/O or parse failures give the connection error string.
 */
package co.ixnorio.network;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import co.ixnorio.R;

import org.json.JSONException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Sends a request to the backend at web_protocol + domain + path and hands its answer to the
 * listener: the result when the backend accepted it, else the backend's message.
 */
public class NetworkTask<T> extends AsyncTask<Void, Void, APIData<T>> {
    private final Context _context;
    private final RequestData _request;
    private final NetworkOperationListener<T> _listener;

    public NetworkTask(Context context, RequestData request, NetworkOperationListener<T> listener) {
        // Keeps the application context so a task that outlives its screen does not hold the
        // activity.
        _context = context.getApplicationContext();
        _request = request;
        _listener = listener;
    }

    @Override
    protected APIData<T> doInBackground(Void... params) {
        Resources res = _context.getResources();
        try {
            URL url = new URL(res.getString(R.string.web_protocol) + res.getString(R.string.domain) + _request.path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(_request.method);
            // A null body, as in a GET, means nothing is written and no content type is set.
            if (_request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(_request.body.getBytes("UTF-8"));
                }
            }
            // Answers of 400 and up are read from the error stream, because getInputStream throws
            // for them.
            boolean accepted = connection.getResponseCode() < 400;
            InputStream in = accepted ? connection.getInputStream() : connection.getErrorStream();
            // The \A delimiter makes the first token the whole stream; an empty body has no token,
            // hence the "" fallback.
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String answer = scanner.hasNext() ? scanner.next() : "";
            // A refused request carries the backend's text as its message: a status of 400 with
            // body "Wrong activation code" gives a null result and that message.
            return accepted ? new APIData<>(parseResult(answer), null) : new APIData<>(null, answer);
        } catch (IOException | JSONException e) {
            // JSONException comes from a subclass's parseResult, so a malformed accepted answer
            // also shows as a connection error.
            return new APIData<>(null, res.getString(R.string.error_connection));
        }
    }

    /** Turns the backend's answer into the result; the answer itself by default. */
    @SuppressWarnings("unchecked")
    protected T parseResult(String answer) throws JSONException {
        return (T) answer;
    }

    @Override
    protected void onPostExecute(APIData<T> data) {
        // Tasks built with a null listener, such as SyncDeviceIdTask, finish without telling
        // anyone.
        if (_listener != null) {
            _listener.onFinished(data);
        }
    }

    @Override
    protected void onCancelled() {
        if (_listener != null) {
            _listener.onCancelled();
        }
    }

    /** Form-encodes name and value pairs, leaving out the null values. */
    protected static String form(String... namesAndValues) {
        Uri.Builder builder = new Uri.Builder();
        // Arguments must come in name, value pairs; form("phone", "+1 555", "code", null) gives
        // "phone=%2B1%20555".
        for (int i = 0; i < namesAndValues.length; i += 2) {
            if (namesAndValues[i + 1] != null) {
                builder.appendQueryParameter(namesAndValues[i], namesAndValues[i + 1]);
            }
        }
        return builder.build().getEncodedQuery();
    }
}
