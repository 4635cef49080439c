/*
 * Uploads one local file to the file server as a multipart/form-data POST and returns the server's
 * response body as text. The form carries fixed Command and UploadType fields, the group id, four
 * optional table fields and the file name, then the raw file bytes, closed by the final boundary.
 * A missing file or any IOException, including an error status, gives an empty string.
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

public class HttpAddDoc
{
	/**
	 * 直接通过HTTP POST方式上传文件
	 * @param localFile 要上传的文件的全名
	 * @param postUrl 上传路径
	 * @param docGrpId 文件所属附件组编号
	 * @return 返回服务器的响应内容
	 */
	public String addDocForm(String localFile, String postUrl, int docGrpId,
			String tableName, String condition, String docGrpIdFieldName,
			String fjsFieldName)
	{
		// Constants
		final String BOUNDARY = "7cf87224d2020a";
		final String TWO_HYPHENS = "--";
		final String LINE_END = "\r\n";
		final String CONTENT_TYPE_APPLICATION = "Content-Type: application/octet-stream";
		final String CONTENT_DISPOSITION_FORMDATA_NAME = "Content-Disposition: form-data; name=";

		// Returns an empty string without sending any request when the local file is absent.
		File uploadFile = new File(localFile);

		if (!uploadFile.exists())
		{
			Log.w("gtma.lib.net.HttpAddDoc","文件 " + localFile + " 不存在.");
			return "";
		}

		File f = new File(localFile);
		if (!f.exists())
		{
			Log.w("gtma.lib.net.HttpAddDoc","文件 " + localFile + " 不存在.");
			return "";
		}
		String fileName = f.getName();

		StringBuilder sbForm = new StringBuilder("");

		sbForm.append(TWO_HYPHENS + BOUNDARY + LINE_END).append(
				CONTENT_DISPOSITION_FORMDATA_NAME + "\"Command\""
						+ LINE_END + LINE_END);
		sbForm.append("UploadToFileServer" + LINE_END);

		sbForm.append(TWO_HYPHENS + BOUNDARY + LINE_END).append(
				CONTENT_DISPOSITION_FORMDATA_NAME + "\"UploadType\""
						+ LINE_END + LINE_END);
		sbForm.append("WholeFile" + LINE_END);

		sbForm
				.append(TWO_HYPHENS + BOUNDARY + LINE_END)
				.append(
						CONTENT_DISPOSITION_FORMDATA_NAME + "\"DocGrpId\""
								+ LINE_END + LINE_END);
		sbForm.append(docGrpId + LINE_END);

		// The table fields are sent only when condition is neither null nor the text "null";
		// otherwise the server receives none of the four.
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

		sbForm.append(TWO_HYPHENS + BOUNDARY + LINE_END).append(
				CONTENT_DISPOSITION_FORMDATA_NAME + "\"FileName\"" + LINE_END
						+ LINE_END);
		sbForm.append(fileName + LINE_END);
		// Header of the file part; the raw bytes follow the blank line appended next, written
		// as-is with no encoding.
		sbForm.append(TWO_HYPHENS + BOUNDARY + LINE_END).append(
				CONTENT_DISPOSITION_FORMDATA_NAME + "\"InputFile1\";"
						+ " filename=\"" + fileName + LINE_END).append(
				CONTENT_TYPE_APPLICATION + LINE_END);

		sbForm.append(LINE_END);

		HttpURLConnection httpConn = null;
		try
		{
			// The form is encoded as UTF-8 so that its byte length, not its character count, goes
			// into Content-Length.
			byte[] formData = sbForm.toString().getBytes("UTF-8");

			// The closing delimiter, "--" plus the 14-character boundary plus "--" plus CRLF, is
			// 20 bytes.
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
			// Must equal exactly what is written below. Example: 300 form bytes plus a 10,000-byte
			// file plus 20 gives 10,320; the file must keep its length until it has been sent.
			httpConn.setRequestProperty("Content-Length", String
					.valueOf(formData.length + f.length()
							+ endDataBuffer.length));

			// 发送数据
			httpConn.setDoOutput(true);
			httpConn.setDoInput(true);
			// The cookie is set before getOutputStream, since request headers cannot be changed
			// once the connection is open.
			ServiceEndpoint.get().setCookie(httpConn);

			OutputStream os = httpConn.getOutputStream();
			FileInputStream fis = null;
			byte[] buffer = new byte[1024];
			int len;
			try
			{
				fis = new FileInputStream(f);

				// Write order is form header, file bytes, then closing boundary, matching the
				// three terms of Content-Length.
				os.write(formData);
				while ((len = fis.read(buffer)) != -1)
				{
					os.write(buffer, 0, len);
				}
				os.write(endDataBuffer);
			}
			finally
			{
				if (fis != null)
				{
					fis.close();
				}
				os.close();
			}

			// The status check only logs; the body is read either way.
			if (httpConn.getResponseCode() == 200)
			{
				Log.i("gtma.lib.net.HttpAddDoc","新增文件 " + fileName + " 成功");
			}
			// For an error status HttpURLConnection throws here, and the catch turns that into an
			// empty string.
			InputStream is = httpConn.getInputStream();
			buffer = new byte[1024];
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
				// Disconnects on every path, including the early returns inside the try.
				httpConn.disconnect();
			}
		}
	}
}
