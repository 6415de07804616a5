/*
 * Posts a nickname and a data string as form fields to a URL and returns the first line of the
 * reply.
 */
package board;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class NetworkConnection
{
	static String post(String nickname, String data, String url_name)
	{
		String line = null;

		try {
			URL url = new URL(url_name);

			URLConnection con = url.openConnection();
			con.setDoOutput(true);

			PrintWriter out = new PrintWriter(con.getOutputStream());
			out.print("name="+URLEncoder.encode(nickname, "UTF8"));
			out.print("&");
			// Only the nickname is URL-encoded here, so callers must pass data that is already
			// form-encoded.
			out.print("anim_data="+data);
			out.close();

			BufferedReader in = 
				new BufferedReader(new InputStreamReader(con.getInputStream()));
			line = in.readLine();
			in.close();
		} catch(Exception e) {
			e.printStackTrace();
		}

		// Null when any step throws or the reply is empty.
		return line;
	}

}
