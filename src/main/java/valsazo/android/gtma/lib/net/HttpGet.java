package valsazo.android.gtma.lib.net;

import android.util.Log;

import valsazo.android.gtma.lib.service.ServiceEndpoint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGet
{
	/**
	 * Errors are only printed, never returned. A download that fails while writing deletes its
	 * partial file, so callers that check the file see the failure.
	 */
	void download(String localFile, String fileUrl)
	{
		URL url = null;
		HttpURLConnection conn = null;
		InputStream is = null;
		try
		{
			url = new URL(fileUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setUseCaches(false);
			conn.setDoInput(true);
			ServiceEndpoint.get().setCookie(conn);
			is = conn.getInputStream();
			if (conn.getResponseCode() != 200)
			{
				Log.w("gtma.lib.net.HttpGet","Fail to download file " + fileUrl + " ResponseCode=" + conn.getResponseCode());
			}
			// create FileOutputStream
			byte[] buffer = new byte[1024];
			int len = 0;
			// Opening the file this way replaces any existing file at localFile.
			FileOutputStream os = new FileOutputStream(localFile);
			try
			{
				// read from url and write to local
				while ((len = is.read(buffer)) != -1)
				{
					os.write(buffer, 0, len);
				}
			}
			finally
			{
				os.close();
				// A download cut short leaves no partial file behind.
				if (len != -1)
					new File(localFile).delete();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (conn != null)
			{
				conn.disconnect();
			}
		}
	}
	
}
