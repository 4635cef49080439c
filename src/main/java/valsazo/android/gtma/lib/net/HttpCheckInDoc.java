/*
 * Sends a local file back to the server as a multipart/form-data POST whose only part, "Filedata",
 * holds the file bytes, and returns the response body as text. A missing file or any IOException,
 * including an error status, gives an empty string.
 */
package valsazo.android.gtma.lib.net;

import android.util.Log;

import valsazo.android.gtma.lib.service.ServiceEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpCheckInDoc
{
	// Constants
	public static final String BOUNDARY = "7cf87224d2020a";
	public static final String CONTENT_DISPOSITION_FORMDATA_NAME = "Content-Disposition: form-data; name=";
	public static final String CONTENT_TYPE_APPLICATION = "Content-Type: application/octet-stream";
	public static final String LINE_END = "\r\n";
	public static final String TWO_HYPHENS = "--";

	public String checkInDocForm(String localFile, String postUrl)
	{
		File uploadFile = new File(localFile);

		// Returns an empty string without any request when the local file is absent.
		if (!uploadFile.exists())
		{
			Log.w("gtma.lib.net.HttpUpload","文件 " + localFile + " 不存在.");
			return "";
		}

		File file = new File(localFile);
		if (!file.exists())
		{
			Log.w("gtma.lib.net.HttpUpload","文件 " + localFile + " 不存在.");
			return "";
		}
		String fileName = file.getName();

		StringBuilder sbForm = new StringBuilder("");

		sbForm.append(TWO_HYPHENS + BOUNDARY + LINE_END).append(
				CONTENT_DISPOSITION_FORMDATA_NAME + "\"Filedata\";"
						+ " filename=\"" + fileName + LINE_END).append(
				CONTENT_TYPE_APPLICATION + LINE_END);

		sbForm.append(LINE_END);

		HttpURLConnection httpConn = null;
		try
		{
			// UTF-8 bytes, so Content-Length counts bytes rather than characters.
			byte[] formData = sbForm.toString().getBytes("UTF-8");

			String endData = TWO_HYPHENS + BOUNDARY + TWO_HYPHENS
					+ LINE_END;
			byte[] endDataBuffer = endData.getBytes("UTF-8");

			// 创建连接
			URL url = new URL(postUrl);
			httpConn = (HttpURLConnection) url.openConnection();

			httpConn.setRequestMethod("POST");
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Accept", "*/*");
			httpConn.setRequestProperty("Connection", "Keep-Alive");
			httpConn.setRequestProperty("Accept-Charset", "utf-8");
			httpConn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + BOUNDARY);
			// Header bytes plus file length plus the 20-byte closing line. Example: 120 plus 5,000
			// plus 20 gives 5,140.
			httpConn.setRequestProperty("Content-Length", String
					.valueOf(formData.length + file.length()
							+ endDataBuffer.length));

			// 发送数据
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			// The cookie is set before getOutputStream, since headers cannot change once the
			// connection is open.
			ServiceEndpoint.get().setCookie(httpConn);

			OutputStream os = httpConn.getOutputStream();

			// The part header goes out before the file is opened; if opening it fails, the
			// FileNotFoundException is an IOException, and the method returns an empty string.
			os.write(formData);
			byte[] buffer = new byte[1024];
			int len;
			FileInputStream fis = new FileInputStream(file);
			try
			{
				while ((len = fis.read(buffer)) != -1)
				{
					os.write(buffer, 0, len);
				}
				os.write(endDataBuffer);
			}
			finally
			{
				fis.close();
			}
			os.close();

			// Logs only; the body is read whatever the status.
			if (httpConn.getResponseCode() == 200)
			{
				Log.i("gtma.lib.net.HttpUpload","上传文件 " + fileName + " 成功");
			}
			// An error status makes getInputStream throw, which yields an empty string.
			InputStream is = httpConn.getInputStream();
			buffer = new byte[1024];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1)
			{
				baos.write(buffer, 0, len);
			}
			is.close();
			baos.close();
			String resultData = baos.toString();
			return resultData;
		}
		catch (IOException e)
		{
			return "";
		}
		finally
		{
			if (httpConn != null)
			{
				// Disconnects on every path out of the try.
				httpConn.disconnect();
			}
		}
	}
}
