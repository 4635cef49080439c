/*
 * Holds the details of one update package: action, file name, version, length, modification time
 * and MD5 hash. Each value has a plain getter and setter, and two helpers switch the file name
 * between its .apk and .mfc forms.
 */
package valsazo.android.gtma;

import valsazo.android.gtma.lib.service.IDTO;

import java.util.Date;

public class UpdateInfo implements IDTO {
	private String Action;
	
	// 更新包文件名
	private String Filename;
	private String FileVersion;
	private int Length;
	private Date LastModifyTime;
	private String Md5Hash;
	
	public UpdateInfo() {

	}

	public String getAction() {
		return Action;
	}

	/**
	 * Replaces every ".mfc" in Filename with ".apk", so "app.mfc" becomes "app.apk". Filename must
	 * be set first, or this throws NullPointerException.
	 */
	public String getApkFilename() {
		return Filename.replace(".mfc", ".apk");
	}

	public String getFileVersion() {
		return FileVersion;
	}

	public String getFilename() {
		return Filename;
	}
	
	public Date getLastModifyTime() {
		return LastModifyTime;
	}

	public int getLength() {
		return Length;
	}
	
	public String getMd5Hash() {
		return Md5Hash;
	}

	/**
	 * Reverse of getApkFilename: "app.apk" becomes "app.mfc", and a name with neither suffix comes
	 * back unchanged.
	 */
	public String getMfcFilename() {
		return Filename.replace(".apk", ".mfc");
	}

	public void setAction(String action) {
		Action = action;
	}

	public void setFileVersion(String fileVersion) {
		FileVersion = fileVersion;
	}

	public void setFilename(String fileName) {
		Filename = fileName;
	}
	
	public void setLastModifyTime(Date lastModifyTime) {
		LastModifyTime = lastModifyTime;
	}

	public void setLength(int length) {
		Length = length;
	}
	
	public void setMd5Hash(String md5Hash) {
		Md5Hash = md5Hash;
	}
}
