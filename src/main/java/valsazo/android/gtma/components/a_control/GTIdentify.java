/*
 * Reads a meter value from a photo. The image file is recompressed in place to JPEG, then
 * Base64-encoded, URL-encoded and posted to an OCR web service. The first recognised words are
 * stored in the static identify_result. identify() does this on a new thread and then calls the
 * listener with null, so the listener must read identify_result itself.
 */
package valsazo.android.gtma.components.a_control;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import valsazo.android.gtma.lib.base.InfoLab;
import valsazo.android.gtma.lib.util.GTLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图像识别的组件
 */
public class GTIdentify {

	/**
	 * Shared static result, overwritten by every identify() run. When runs overlap, the last one
	 * to finish decides the value.
	 */
	public static  String identify_result = "";

	/**
	 *图片识别
	 */
	private static  String recognizeImage(String path ) {
		//请求URL
        String url = "https://aip.baidubce.com/rest/2.0/ocr/v1/meter";
        //接口访问令牌
        String token = "YOUR_ACCESS_TOKEN";
        // Stays empty when compression fails or an exception is caught. identify() then fails to
        // parse it and reports "".
        String result = "";
        
        
    	try {
    		//压缩图片
    		GTLog.write("A_CONTROL","path="+path);
    		// Compression overwrites the file at path, so the caller's image is replaced by the
    		// JPEG.
    		if(compressImage(path)){
    			GTLog.write("A_CONTROL","after compressImage");
    			byte[] imgData = FileUtil.readFileByBytes(path);
        		String imgStr = Base64Util.encode(imgData);
        		// URL-encoded because the Base64 text is sent as a form field and can contain +, /
        		// and =.
        		String imgParam = URLEncoder.encode(imgStr, "UTF-8");
        		
        		        
                //拼接请求参数
                String param = "image=" + imgParam;
        		
        		GTLog.write("A_CONTROL","before post");
        		
        		result = HttpUtil.post(url, token, param);
        		GTLog.write("A_CONTROL","after post");
        		GTLog.write("A_CONTROL","result="+result);
        		}
		} catch (Exception e) {
			e.printStackTrace();
		}
        	
        
		return result;
	}

	/**
	 * 图片压缩
	 * @param filePath
	 * @return
	 */
	public static boolean compressImage(String filePath){

		File file = new File(filePath);
		if (file.isFile()) {
			long length = file.length();

			//获取图片
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			//定义字节流
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			// Starts at quality 30 and lowers it by 10 while the output is over 300 KB, stopping
			// at 10. That is 30, 20, then 10, so at most three encodes. A result still over 300 KB
			// at quality 10 is written anyway.
			int quality = 30;
			bitmap.compress(Bitmap.CompressFormat.JPEG,quality,outputStream);
			//当字节流大于300kb的时候,进行压缩
			while (outputStream.toByteArray().length > 300*1024&&quality>10){
				outputStream.reset();
				quality-=10;
				bitmap.compress(Bitmap.CompressFormat.JPEG,quality,outputStream);
			}
			boolean written = false;
			FileOutputStream outputStream1 = null;
			try {
				outputStream1 = new FileOutputStream(filePath);
				outputStream1.write(outputStream.toByteArray());
				outputStream1.flush();
				outputStream1.close();
				written = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (outputStream1 != null) {
					try {
						outputStream1.close();
					} catch (IOException ignored) {
					}
				}
			}
			bitmap.recycle();
			// True only when the file existed and the compressed data was written. A write error is printed and returns false.
			return written;
		}
		return false;
	}

	/**
	 * 图片识别来调用
	 */
	public static void identify(final String imagePath, final InfoLab.AfterDataChange listener ){

		// Runs off the main thread, and the listener is called on this worker thread. An empty
		// result or one without words_result throws JSONException, and then the listener is called
		// with identify_result set to "".
		new Thread(new Runnable() {
			@Override
			public void run() {
				String picture_result = recognizeImage(imagePath);
				GTLog.write("A_CONTROL","picture_result="+picture_result);
				try {
					JSONObject object = new JSONObject(picture_result);
					// Only the first entry of words_result is used. An empty array also throws
					// JSONException.
					String words = object.getJSONArray("words_result").getJSONObject(0).getString("words");
					GTLog.write("A_CONTROL","words="+words);

					identify_result = words;
					listener.onAfterDataChange(null);
				} catch (JSONException e) {
					e.printStackTrace();
					identify_result = "";
					listener.onAfterDataChange(null);
				}
			}
		}).start();


	}

	public static void main(String[] args) {
		recognizeImage("");
	}

}
