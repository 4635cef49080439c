/*
 * Represents a workflow participant: either a single user, with type "U" by default, or a group
 * whose members are WorkFlowUser objects in WFUsers. A group's selection is derived from its
 * members, and setSelected pushes a value down the whole tree, which keeps the two consistent.
 * isSearched walks the same tree to decide whether an entry passes a name filter. WorkFlowProc
 * builds its counts and id lists on these two methods.
 */
package valsazo.android.gtma.components.a_control;

import android.text.TextUtils;

import valsazo.android.gtma.lib.service.IDTO;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkFlowUser implements IDTO,Serializable {

	private static final long serialVersionUID = 9009971608030172242L;

	String UserId;
	
	String UserName;
	
	String WFUserType = "U";
	
	boolean Default;
	
	boolean Required;
	
	boolean Selected;

	/**
	 * Display flag only; WorkFlowProc.resetExpandedState clears it for top-level entries.
	 */
	boolean Expanded = false;
	
	ArrayList<WorkFlowUser> WFUsers;
	
	/**
	 * Same positional lookup as WorkFlowProc.getSearchedUser, applied to this group's members.
	 */
	public WorkFlowUser getSearchedMemberUser(int position,String seartext){
		int index = 0;
		for(int i = 0; i< WFUsers.size(); i++){
			
			WorkFlowUser wfuser  = WFUsers.get(i);
			
			if(wfuser.isSearched(seartext)){	
				if(index++==position){
					return wfuser;
				}
			}
		}
		
		return null;
	}
	
	public int getSearchedMemberUserCount(String seartext){
		if(WFUsers == null || WFUsers.size() == 0){
			return 0;
		}			
		
		int index=0;
		for(WorkFlowUser wfuser : WFUsers){
			if(wfuser.isSearched(seartext))index++;
		}
		
		return index;
	}	
	
	public String getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public String getWFUserType() {
		return WFUserType;
	}

	public ArrayList<WorkFlowUser> getWFUsers() {
		return WFUsers;
	}

	public boolean isDefault() {
		return Default;
	}
	
	public boolean isExpanded(){
	
		return Expanded;
	}
	
	public boolean isRequired() {
		return Required;
	}
	
	/**
	 * Order matters here. A selected entry matches before any text test, so picked entries stay
	 * listed under every filter, and null or empty text matches all. The name test is
	 * case-sensitive, and a group also matches when any member matches, at any depth.
	 */
	public boolean isSearched(String seartext){

		if(isSelected())
			return true;
		
		if(TextUtils.isEmpty(seartext))
			return true;
		
		if(UserName.contains(seartext))
			return true;
		else
		{
			// a group matches when any of its members matches
			if(WFUsers!=null&&WFUsers.size()>0){
				
				for(WorkFlowUser user : WFUsers)
				{
					if(user.isSearched(seartext)) 
						return true;
				}
				
				return  false;
			}
			else 
				return false;
		}
	}
	
	/**
	 * An entry with a non-empty member list ignores its own Selected flag and reports true when
	 * any member, at any depth, is selected; only leaves use the flag.
	 */
	public boolean isSelected(){
		
		if(WFUsers!=null&&WFUsers.size()!=0)
		{
			for(WorkFlowUser user:WFUsers){
				if(user.isSelected()) 
					return true;
			}
			
			return false;
		}
		
		return Selected;
	}	
	
	public void setDefault(boolean isDefault){
		this.Default = isDefault;
	}
	
	public void setExpanded(boolean expanded){
		this.Expanded = expanded ;
	}

	public void setRequired(boolean required)
	{
		this.Required = required;
	}
	
	/**
	 * Sets the flag here and recursively on every member, so selecting or clearing a group selects
	 * or clears all its members.
	 */
	public void setSelected(boolean selected)
	{
		this.Selected = selected;
		
		if(WFUsers!= null)
		{
			for(WorkFlowUser wfuser : WFUsers){
				wfuser.setSelected(selected);
			}
		}
	}	

	public void setUserId(String userId) {
		UserId = userId;
	}	

	public void setUserName(String userName) {
		UserName = userName;
	}

	public void setWFUserType(String wFUserType) {
		WFUserType = wFUserType;
	}

	public void setWFUsers(ArrayList<WorkFlowUser> wFUsers) {
		WFUsers = wFUsers;
	}
	
	
}
