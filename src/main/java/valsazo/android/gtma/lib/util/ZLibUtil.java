/*
 * Wraps java.util.zip Deflater and Inflater to compress and decompress zlib data, between byte
 * arrays or to and from streams. On failure the array methods return their input unchanged. The
 * stream methods print the error and keep whatever they produced. Each method ends its Deflater or
 * Inflater to free native memory.
 */
package valsazo.android.gtma.lib.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * ZLib压缩算法工具
 * 
 */
public abstract class ZLibUtil {
	/**
	 * zlib压缩，针对byte[]
	 * 
	 * @param data
	 *            要被压缩的数据
	 * @return byte[] 被压缩之后的数据，失败时返回原数据
	 */
	public static byte[] compress(byte[] data) {
		byte[] output;

		Deflater deflater = new Deflater();
		deflater.reset();
		deflater.setInput(data);
		// finish marks the input as complete, so the loop below runs until all compressed output,
		// trailer included, is written.
		deflater.finish();

		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);

		try {
			byte[] buf = new byte[1024];
			while (!deflater.finished()) {
				int i = deflater.deflate(buf);
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			output = data;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		deflater.end();
		return output;
	}

	/**
	 * zlib解压缩
	 * 
	 * @param data
	 *            压缩过的数据
	 * @return byte[] 解压后的数据，失败时返回原数据
	 */
	public static byte[] decompress(byte[] data) {
		byte[] output;

		Inflater inflater = new Inflater();
		inflater.reset();
		inflater.setInput(data);

		ByteArrayOutputStream bos = new ByteArrayOutputStream(data.length);
		try {
			byte[] buf = new byte[1024];
			while (!inflater.finished()) {
				int i = inflater.inflate(buf);
				// Zero output while more input or a preset dictionary is needed means the data is
				// truncated or needs a dictionary. Throwing here ends the loop and leads to the
				// fallback that returns the input.
				if (i == 0 && !inflater.finished() && (inflater.needsInput() || inflater.needsDictionary())) throw new DataFormatException();
				bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		} catch (Exception e) {
			output = data;
			e.printStackTrace();
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		inflater.end();

		return output;
	}

	/**
	 * zlib解压缩
	 * 
	 * @param is 压缩数据的输入流
	 * @return byte[] 被解压缩之后的数据
	 * 
	 */
	public static byte[] decompress(InputStream is) {
		Inflater inflater = new Inflater();
		InflaterInputStream iis = new InflaterInputStream(is, inflater);
		ByteArrayOutputStream o = new ByteArrayOutputStream(1024);
		try {
			int i = 1024;
			byte[] buf = new byte[i];

			// read returns -1 at end of data, which ends the loop; an IOException keeps whatever
			// was decompressed so far. The caller's stream is not closed here.
			while ((i = iis.read(buf, 0, i)) > 0) {
				o.write(buf, 0, i);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			inflater.end();
		}
		return o.toByteArray();
	}
	/**
	 * 
	 * 功能:压缩数据到输出流
	 * @param inputdata 要压缩的数据
	 * @param ref_Outoutputdata 压缩后的流
	 *
	 */
	public static void compress(byte[] inputdata,OutputStream ref_Outoutputdata){
		Deflater deflater = new Deflater();
		DeflaterOutputStream dout=new DeflaterOutputStream(ref_Outoutputdata, deflater);
		try {
			dout.write(inputdata,0,inputdata.length);
			// finish writes the remaining compressed bytes and the trailer; the output stream
			// stays open for the caller to close.
			dout.finish();
			dout.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			deflater.end();
		}
	}
}
