/*
 * Models one workflow step: an id and name, the flags CurWP, Myself and MustSign, a rights object,
 * and a list of candidate users or groups. The search helpers count and index the entries that
 * WorkFlowUser.isSearched accepts. A filtered list can therefore ask for the count and then fetch
 * each row by its zero-based position. The selection helpers flatten groups into their selected
 * members and drop repeated ids, so a user picked both directly and through a group counts once.
 * All the list helpers read WFUsers, which stays null until setWFUsers is called.
 */
package valsazo.android.gtma.components.a_control;

import valsazo.android.gtma.lib.service.IDTO;
import valsazo.android.gtma.lib.workflow.WorkFlowRights;

import java.io.Serializable;
import java.util.ArrayList;

public class WorkFlowProc implements IDTO, Serializable{

	/**
	 * Fixed stream version; changing it stops previously serialized instances from being read
	 * back.
	 */
	private static final long serialVersionUID = -7934872200949723510L;

	String WPID;
	String WPNAME;
	
	boolean Myself;
	boolean MustSign;
	
	boolean CurWP = false;
	
	WorkFlowRights WFRights;  
	/**
	 * Top-level entries; an entry whose type is not "U" is treated as a group whose members sit in
	 * its own WFUsers list.
	 */
	ArrayList<WorkFlowUser> WFUsers;
	
	/**
	 * Joins id and name with two spaces, a dash and two spaces, e.g. WPID "10" and WPNAME "Sign"
	 * give "10  -  Sign".
	 */
	public String toString(){
		return WPID +"  -  "+ WPNAME;
	}

	/**
	 * Returns the entry at the given zero-based position among those matching seartext, in list
	 * order, or null when fewer match. Example: if entries 0 and 2 match, position 1 returns entry
	 * 2. It pairs with getSearchedUserCount, which counts the same matches.
	 */
	public WorkFlowUser getSearchedUser(int position,String seartext){
		int index = 0;
		for(int i = 0; i< WFUsers.size(); i++){
			
			WorkFlowUser wfuser  = WFUsers.get(i);
			
			if(wfuser.isSearched(seartext)){
				// The post-increment compares the match's own rank before advancing, so the first
				// match has rank 0.
				if(index++==position){
					return wfuser;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Counts the entries isSearched accepts; an empty or null filter counts every entry, and
	 * selected entries count whatever the filter.
	 */
	public int getSearchedUserCount(String seartext){
	
		if(WFUsers == null || WFUsers.size() == 0)
		{
			return 0;
		}
		
		int index=0;
		
		for(WorkFlowUser wfuser : WFUsers){
			if(wfuser.isSearched(seartext))index++;
		}
		
		return index;
	}
	
	/**
	 * Counts distinct selected people. A selected "U" entry adds its id if not yet listed. A selected group adds
	 * only its selected members, and any member id already in the list is skipped. Example: entry
	 * "a", then a group with a and b selected, gives ",a,b," and a count of 2.
	 */
	public int getSelectedUserCount(){
	
		if(WFUsers == null || WFUsers.size() == 0)
		{
			return 0;
		}
		
		int index=0;
		
		// comma-delimited list of ids already counted, so each member is counted once
		String selectedUserid = ",";
		
		for(WorkFlowUser wfuser : WFUsers){
			// A group reports selected when any member is, so this branch is also entered for a
			// partly selected group.
			if(wfuser.isSelected())
				if(wfuser.getWFUserType().equalsIgnoreCase("U")){
					if(!selectedUserid.contains(","+wfuser.getUserId()+","))
					{
						selectedUserid += wfuser.getUserId() + ",";
						index++;
					}
				}
				else{
					for(WorkFlowUser member : wfuser.getWFUsers()){
						if(member.isSelected()){
							if(!selectedUserid.contains(","+member.getUserId()+","))
							{
								selectedUserid += member.getUserId() + ",";
								index++;
							}
						}
					}
				}
		}
		
		return index;
	}	
	
	/**
	 * Builds the same de-duplicated id list as getSelectedUserCount and returns it with leading
	 * and trailing commas, e.g. ",a,b,". When nothing is selected the result is ",", while an
	 * empty list gives "".
	 */
	public String getSelectedUserId(){
	
		if(WFUsers == null || WFUsers.size() == 0)
		{
			return "";
		}
		
		String selectedUserid = ",";
		for(WorkFlowUser wfuser : WFUsers){
			if(wfuser.isSelected())
				if(wfuser.getWFUserType().equalsIgnoreCase("U")){
					if(!selectedUserid.contains(","+wfuser.getUserId()+","))
					{
						selectedUserid += wfuser.getUserId() + ",";
					}
				}
				else{
					for(WorkFlowUser member : wfuser.getWFUsers()){
						if(member.isSelected()){
							if(!selectedUserid.contains(","+member.getUserId()+","))
							{
								selectedUserid += member.getUserId() + ",";
							}
						}
					}
				}
		}
		
		return selectedUserid;
	}
	
	/**
	 * Joins the names of every top-level entry with commas, selected or not; a group contributes
	 * its own name, not its members' names. Example: "Ann" and "Team" give "Ann,Team".
	 */
	public String getUserNames(){
		
		if(WFUsers == null || WFUsers.size() == 0)
		{
			return "";
		}
		
		String selectedUserid = "";
		
		for(WorkFlowUser wfuser : WFUsers){
				if(selectedUserid.isEmpty()){
					selectedUserid = wfuser.getUserName();
				}
				else{
					selectedUserid += "," + wfuser.getUserName();
				}
		}
		
		return selectedUserid;
	}
	
	public WorkFlowRights getWFRights() {
		return WFRights;
	}
	public ArrayList<WorkFlowUser> getWFUsers() {
		return WFUsers;
	}

	public String getWPID() {
		return WPID;
	}
	public String getWPNAME() {
		return WPNAME;
	}
	public boolean isCurWP() {
		return CurWP;
	}
	public boolean isMustSign() {
		return MustSign;
	}
	public boolean isMyself() {
		return Myself;
	}
	
	/**
	 * Collapses only top-level entries; members of groups keep their Expanded flag.
	 */
	public void resetExpandedState(){
		if(WFUsers!=null&&WFUsers.size()>0){
			
			for(WorkFlowUser user : WFUsers)
			{
				user.setExpanded(false);
			}			
		}
	}

	public void setCurWP(boolean curWP) {
		CurWP = curWP;
	}
	public void setMustSign(boolean mustSign) {
		MustSign = mustSign;
	}
	public void setMyself(boolean myself) {
		Myself = myself;
	}
	public void setWFRights(WorkFlowRights wFRights) {
		WFRights = wFRights;
	}
	public void setWFUsers(ArrayList<WorkFlowUser> wFUsers) {
		WFUsers = wFUsers;
	}
	public void setWPID(String wPID) {
		WPID = wPID;
	}
	public void setWPNAME(String wPNAME) {
		WPNAME = wPNAME;
	}

}
