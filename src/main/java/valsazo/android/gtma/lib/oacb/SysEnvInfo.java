/*
 * Carries the current user's session data (user ID, name, password, device ID, XTID, RYID) between
 * components as a Parcelable. The home URL and host are not stored. They are read from the
 * ServiceEndpoint singleton at each call, so they are not parcelled and reflect its current value.
 */
package valsazo.android.gtma.lib.oacb;

import android.os.Parcel;
import android.os.Parcelable;

import valsazo.android.gtma.lib.service.IDTO;
import valsazo.android.gtma.lib.service.ServiceEndpoint;

public class SysEnvInfo implements Parcelable, IDTO{
	private String UserId;
	private String UserName;
	private String Password;
	private String XTID;
	private String RYID;
	private String DeviceId;
	
	public SysEnvInfo(Parcel in){
		// Reads fields in exactly the order writeToParcel writes them, with DeviceId before XTID;
		// both methods must change together or values land in the wrong fields.
		UserId = in.readString();
		UserName = in.readString();
		Password = in.readString();
		DeviceId = in.readString();
		XTID = in.readString();
		RYID = in.readString();
	}
	
	public static final Creator<SysEnvInfo> CREATOR = new Creator<SysEnvInfo>() {
		
		@Override
		public SysEnvInfo[] newArray(int size) {
			return new SysEnvInfo[size];
		}
		
		@Override
		public SysEnvInfo createFromParcel(Parcel in) {
			return new SysEnvInfo(in);
		}
	};
		
	public SysEnvInfo(){}
	
	public String getClientType(){
		// A fixed literal, neither stored nor parcelled.
		return "A";
	}
	
	public String getDeviceId(){
		return DeviceId;
	}
	
	public String getHomeURL(){
		return ServiceEndpoint.get().getEndpoint();
	}
	
	public String getHost(){
		return ServiceEndpoint.get().getHost();
	}
	
	public String getPassword(){
		return Password;
	}
	public String getRYID(){
		return RYID;
	}
	
	public String getUserId(){
		return UserId;
	}
	
	public String getUserName(){
		// Returns an empty string instead of null when no name was set.
		if (UserName == null)
			return "";
		return UserName;
	}
	
	public String getXTID(){
		return XTID;
	}
		
	public void setDeviceId(String deviceID){
		DeviceId = deviceID;
	}
	
	public void setPassword(String password){
		Password = password;
	}
	
	public void setRYID(String ryid){
		RYID = ryid;
	}
	
	public void setUserId(String userId){
		UserId = userId;
	}
	
	public void setUserName(String userName){
		UserName = userName;
	}
		
	public void setXTID(String xtid){
		XTID = xtid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(UserId);
		dest.writeString(UserName);
		dest.writeString(Password);
		dest.writeString(DeviceId);
		dest.writeString(XTID);
		dest.writeString(RYID);
	}
	
	
}
