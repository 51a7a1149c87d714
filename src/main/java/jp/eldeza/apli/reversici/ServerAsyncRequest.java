package jp.eldeza.apli.reversici;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * execute(url, params) posts params as a UTF-8 form body to url and hands the reply body to
 * MainActivity.response from the background thread: the AI waits for it on the game thread under
 * the holder lock, which onPause also takes on the UI thread. The system property reversi.server
 * (such as http://127.0.0.1:8765), when set, takes the place of the url's scheme, host and port.
 */
public class ServerAsyncRequest extends AsyncTask<String, Void, StringBuffer> {

	private MainActivity context = null;

	public ServerAsyncRequest(MainActivity context) {
		this.context = context;
	}

	@Override
	protected StringBuffer doInBackground(String... params) {
		StringBuffer sb = new StringBuffer();
		HttpURLConnection con = null;

		try {
			String url = params[0];
			String server = System.getProperty("reversi.server");
			if(server != null) {
				url = server + new URI(url).getRawPath();
			}

			con = (HttpURLConnection) new URL(url).openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

			OutputStream os = con.getOutputStream();
			os.write(params[1].getBytes("UTF-8"));
			os.close();

			BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String str;
			while((str = br.readLine()) != null) {
				sb.append(str).append("\n");
			}
			br.close();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(con != null) {
				con.disconnect();
			}
		}
		try {
			this.context.response(sb);
		} catch(Exception e) {
			// a reply that arrives while dspMainLayout replaces the view finds no thread yet
			e.printStackTrace();
		}
		return sb;
	}
}
