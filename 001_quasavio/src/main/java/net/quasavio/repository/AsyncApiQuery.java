/*
 * Posts a request's parameters as a UTF-8 form and reads the whole reply as text on the background
 * thread. Back on the UI thread it always fires the request's completion listener first. Only then
 * does it pass a reply whose first line is ERR_SUCCESS on to ResponseParser and the listener.
 */
package net.quasavio.repository;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.NameValuePair;

/**
 * Sends a query to the service off the UI thread and hands the parsed response
 * to the listener on the UI thread
 */
public class AsyncApiQuery extends AsyncTask<RequestParameters, Void, String> {
	private IOnResponseParsedListener responseParsedListener;
	private RequestParameters query;

	public AsyncApiQuery(IOnResponseParsedListener _responseParsedListener) {
		this.responseParsedListener = _responseParsedListener;
	}

	@Override
	protected String doInBackground(RequestParameters... queries) {
		// Only the first request is used, and the field carries it over to onPostExecute.
		query = queries[0];
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair param : query.getHttpParams()) {
				// For the pairs a=1 and b="x y" the form becomes a=1&b=x+y.
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection)new URL(query.getServiceUrl()).openConnection();
			// Enabling output makes HttpURLConnection send a POST with the form as its body.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream output = connection.getOutputStream();
			output.write(form.toString().getBytes("UTF-8"));
			output.close();

			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				body.write(data, 0, count);
			}
			input.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			Log.e("QuasaVio", "Request " + query.getAction() + " failed: " + e);
			return null;
		}
	}

	@Override
	protected void onPostExecute(String response) {
		try {
			query.fireQueryCompleteListener();
		} catch (NotInitializedException e) {
			e.printStackTrace();
		}
		if (response == null) return;

		int lineEnd = response.indexOf('\n');
		if (lineEnd == -1) lineEnd = response.length();
		// For "0\n<record>\n<data>x" the code is "0" and the parser gets the rest from the newline
		// on; a reply with no newline is all code and leaves an empty rest.
		String responseCode = response.substring(0, lineEnd).trim();
		if (!responseCode.equals(ResponseCodes.ERR_SUCCESS)) {
			Log.e("QuasaVio", "Request " + query.getAction() + " answered with code " + responseCode);
			return;
		}
		responseParsedListener.onResponseParsed(ResponseParser.parse(response.substring(lineEnd)), query);
	}
}
