/*
 * Asks the file server to delete one file by its group id and file id, posting a
 * multipart/form-data form with no file part, and returns the response body as text. localFile
 * appears only in the success log. Any IOException, including an error status, gives an empty
 * string.
 */
package valsazo.android.gtma.lib.net;

import android.util.Log;

import valsazo.android.gtma.lib.service.ServiceEndpoint;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 从文件服务器中删除文件
 */
public class HttpDeleteDoc
{
	/**
	 * 从文件服务器中删除文件
	 * 
	 * @param localFile
	 *            　要删除的文件的完全路径
	 * @param postUrl
	 *            　删除文件的服务路径
	 * @param docGrpId
	 *            　文件所属的附件组编号
	 * @param wjId
	 *            　要删除的文件的编号
	 * @return 返回服务器的响应内容
	 */
	public String deleteDocForm(String localFile, String postUrl, int docGrpId,
			int wjId, String tableName, String condition, String docGrpIdFieldName,
			String fjsFieldName)
	{
		// Constants
		final String BOUNDARY = "7cf87224d2020a";
		final String TWO_HYPHENS = "--";
		final String LINE_END = "\r\n";
		final String CONTENT_DISPOSITION_FORMDATA_NAME = "Content-Disposition: form-data; name=";

		StringBuilder sbForm = new StringBuilder("");

		// The Command field selects the server's delete action for this form.
		sbForm.append(TWO_HYPHENS + BOUNDARY + LINE_END).append(
				CONTENT_DISPOSITION_FORMDATA_NAME + "\"Command\"" + LINE_END
						+ LINE_END);
		sbForm.append("DeleteFileFromFileServer" + LINE_END);

		sbForm
				.append(TWO_HYPHENS + BOUNDARY + LINE_END)
				.append(
						CONTENT_DISPOSITION_FORMDATA_NAME + "\"DocGrpId\""
								+ LINE_END + LINE_END);
		sbForm.append(docGrpId + LINE_END);

		sbForm
				.append(TWO_HYPHENS + BOUNDARY + LINE_END)
				.append(
						CONTENT_DISPOSITION_FORMDATA_NAME + "\"WJID\""
								+ LINE_END + LINE_END);
		// wjId is sent in decimal as the "WJID" field.
		sbForm.append(wjId + LINE_END);

		// Same rule as the upload form: the table fields go out only when condition is neither
		// null nor the text "null".
		if (condition != null && !condition.equals("null"))
		{
			sbForm.append(TWO_HYPHENS + BOUNDARY + LINE_END).append(
					CONTENT_DISPOSITION_FORMDATA_NAME + "\"TableName\""
							+ LINE_END + LINE_END);
			sbForm.append(tableName + LINE_END);

			sbForm.append(TWO_HYPHENS + BOUNDARY + LINE_END).append(
					CONTENT_DISPOSITION_FORMDATA_NAME + "\"Condition\""
							+ LINE_END + LINE_END);
			sbForm.append(condition + LINE_END);

			sbForm.append(TWO_HYPHENS + BOUNDARY + LINE_END).append(
					CONTENT_DISPOSITION_FORMDATA_NAME + "\"DocGrpIdFieldName\""
							+ LINE_END + LINE_END);
			sbForm.append(docGrpIdFieldName + LINE_END);

			sbForm.append(TWO_HYPHENS + BOUNDARY + LINE_END).append(
					CONTENT_DISPOSITION_FORMDATA_NAME + "\"FjsFieldName\""
							+ LINE_END + LINE_END);
			sbForm.append(fjsFieldName + LINE_END);
		}

		// Each field ends with CRLF, so the closing delimiter written after the form starts on its
		// own line.
		HttpURLConnection httpConn = null;
		try
		{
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
			// No file part, so the length is the form plus the 20-byte closing line. Example: 250
			// plus 20 gives 270.
			httpConn.setRequestProperty("Content-Length", String
					.valueOf(formData.length + endDataBuffer.length));

			// 发送数据
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			// The cookie is set before getOutputStream, since headers are fixed once the
			// connection opens.
			ServiceEndpoint.get().setCookie(httpConn);

			OutputStream os = httpConn.getOutputStream();
			// Form first, then the closing boundary, matching the two terms of Content-Length.
			os.write(formData);
			os.write(endDataBuffer);
			os.close();

			// Logs only; the response body is read regardless.
			if (httpConn.getResponseCode() == 200)
			{
				Log.i("gtma.lib.HttpDeleteDoc","删除文件 " + localFile + " 成功");
			}
			// An error status makes getInputStream throw, which yields an empty string.
			InputStream is = httpConn.getInputStream();
			byte[] buffer = new byte[1024];
			int len;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((len = is.read(buffer)) != -1)
			{
				baos.write(buffer, 0, len);
			}
			is.close();
			baos.close();
			// Decoded with the platform's default charset.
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
				httpConn.disconnect();
			}
		}
	}
}
