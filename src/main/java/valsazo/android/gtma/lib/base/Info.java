/*
 * Abstract base for business form records exchanged with services. It holds workflow fields such
 * as step ids, handler and rights, plus a view state (view, new or edit) that InfoLab uses to
 * index unsaved records. Attachment settings are derived from the workflow step: the name prefix
 * and the permission mask both compare BZWPID with getFirstBZWPID. The doc field helpers cast this
 * to IDocEditable, so a subclass that uses them must implement that interface. Subclasses must
 * supply key(), the unique key InfoLab uses to index records.
 */
package valsazo.android.gtma.lib.base;

import valsazo.android.gtma.lib.doc.IDocEditable;
import valsazo.android.gtma.lib.service.IDTO;
import valsazo.android.gtma.lib.service.StateResult;
import valsazo.android.gtma.lib.workflow.WorkFlowRights;

import java.util.ArrayList;

public abstract class Info implements IDTO,Cloneable{
	// 点击表单列表项目创建表单信息entries时需要的传递参数
	public static final String EXTRA_INFO_WFID = "gtma.info.wfid";
	public static final String EXTRA_INFO_WFINST = "gtma.info.wfinst";
	
	/**
	 * Intent extra name for passing a record's key().
	 */
	public static final String EXTRA_INFO_KEY = "gtma.info.key";
	
	/**
	 * Values for the public state field.
	 */
	public static final int STATE_VIEW = 0;
    public static final int STATE_NEW = 1;
    public static final int STATE_EDIT = 2;
	
	/**
	 * Result codes distinguishing which operation failed.
	 */
	public static final int STATE_RESULT_OK = 0;
	public static final int STATE_RESULT_INSERT_FAILED = 1;
    public static final int STATE_RESULT_SAVE_FAILED = 2;
    public static final int STATE_RESULT_DELETE_FAILED = 3; 
    public static final int STATE_RESULT_SUMMIT_FAILED = 4;
    
    /**
     * InfoLab stores any record whose state is STATE_NEW under this shared map key instead of its
     * key().
     */
    public static final String KEY_NEW_RECORD = "*新记录*";

    
	/**
	 * Info implements Cloneable, so super.clone makes a field-by-field shallow copy. Referenced
	 * objects such as WFRights and StateMessage are shared between the copies.
	 */
	@Override
	public Object clone(){
		Info o = null;
		try {
	        o = (Info) super.clone();
        } catch (CloneNotSupportedException e) {
	        e.printStackTrace();
        }
		
		return o;
	}		
    
    // 当前表单信息对象的数据验证状态，true为合格
    public boolean dataValid() {
    	// The base class accepts every record; subclasses override this to add checks.
    	return true;
    }

	private String ACTNAME;
	private String BZWFID;
	private String BZWPID;
		
	private int  DOCGRPID; 	
	private int  FJS; 	
	private String LASTUSER; 
	private String LASTWPNAME; // [上一计划]
	private String OPINION;
	private String RTIME;
	private StateResult StateMessage; // 用于增加和修改信息后服务返回的状态信息
	private String WFAWAITER;
	private WorkFlowRights WFRights;
	private String WFHANDLER; // [待办人]
	private String WFID;
	private int WFINST;
	private String WFREAD;
	private String WHR;
	private String WHRID;
	private String WHSJ;
	private String WPID; // [当前计划]
  	private String WPNAME;
  	
    /**
     * Starts as STATE_VIEW; InfoLab.add, handled and replace branch on STATE_NEW.
     */
    public int state = STATE_VIEW; // 当前信息表单的视图状态，用于处理新建和修改视图的转换
  	
    public String getDocNamePrefix(){
		// 附加在附件名称前的前缀，一般可以是当前计划名
		// 如果是工作流第一个计划生成的附件，则忽略前缀
    	String prefix;
    	// Example: WPNAME "审核" at BZWPID "0020" gives the prefix "审核_". The same name at BZWPID
    	// "0010" gives null, and a null WPNAME gives null.
    	if(getWPNAME() == null) prefix = null;
    	else if(this.getBZWPID().equals(getFirstBZWPID())) prefix = null;
    	else prefix = this.getWPNAME() + "_";
    	return prefix;
    }
    
	public String getDocGrpIdField(){
		// Example: a doc table name "HT" yields "HT_DOCGRPID". The cast throws ClassCastException
		// if the subclass does not implement IDocEditable.
		return ((IDocEditable)this).getDocTableName() + "_DOCGRPID";
	}
	
	public String getDocFjsField(){
		return ((IDocEditable)this).getDocTableName() + "_FJS";
	}

	/**
	 * The step id that marks the first workflow step; both the prefix and the permission logic
	 * compare against it.
	 */
	public String getFirstBZWPID(){
		return "0010";
	}
	
    /**
     * Returns a permission mask. New records get 0xff, records without edit rights get 0, and the
     * first step gets 0xff. Any other editable step gets 0xfd, which is 0xff with bit 0x02
     * cleared. For a record that is not new, WFRights must be set.
     */
    public int getDocPermission() {
    	if(this.state == Info.STATE_NEW) return 0xff;
    	
    	if(this.getWFRights().isCanEdit() == false) return 0;
    	
    	// 第一个计划拥有全部权限
    	if(this.getBZWPID() != null && this.getBZWPID().equals(getFirstBZWPID())) return 0xff;
    	return 0xfd;
    }
    
    
	/**
	 * The default mask has the ten low bits set; subclasses may narrow it.
	 */
	public int getDocPickDocTypes(){return 1023;}

    /**
     * By default there are no detail records, and null is returned rather than an empty list.
     */
    public ArrayList<? extends Info> getMXInfos(String nodeKey){return null;}
    
	/**
	 * Must be unique within a list, because InfoLab keys its map by it and skips duplicates.
	 */
	public abstract String key();
    
	public String getWPNAME() {
		return WPNAME;
	}

	public void setWPNAME(String wPNAME) {
		WPNAME = wPNAME;
	}
	
    public StateResult getStateMessage() {
    	return StateMessage;
    }

	public void setStateMessage(StateResult stateMessage) {
		StateMessage = stateMessage;
	}

	public String getACTNAME() {
		return ACTNAME;
	}

	public void setACTNAME(String aCTNAME) {
		ACTNAME = aCTNAME;
	}

	public String getBZWFID() {
		return BZWFID;
	}

	public void setBZWFID(String bZWFID) {
		BZWFID = bZWFID;
	}

	public int getDOCGRPID() {
		return DOCGRPID;
	}

	public void setDOCGRPID(int dOCGRPID) {
		DOCGRPID = dOCGRPID;
	}

	public int getFJS() {
		return FJS;
	}

	public void setFJS(int fJS) {
		FJS = fJS;
	}

	public String getLASTUSER() {
		return LASTUSER;
	}

	public void setLASTUSER(String lASTUSER) {
		LASTUSER = lASTUSER;
	}

	public String getLASTWPNAME() {
		return LASTWPNAME;
	}

	public void setLASTWPNAME(String lASTWPNAME) {
		LASTWPNAME = lASTWPNAME;
	}

	public String getOPINION() {
		return OPINION;
	}

	public void setOPINION(String oPINION) {
		OPINION = oPINION;
	}

	public String getRTIME() {
		return RTIME;
	}

	public void setRTIME(String rTIME) {
		RTIME = rTIME;
	}

	public String getWFAWAITER() {
		return WFAWAITER;
	}

	public void setWFAWAITER(String wFAWAITER) {
		WFAWAITER = wFAWAITER;
	}

	public WorkFlowRights getWFRights() {
		return WFRights;
	}

	public void setWFRights(WorkFlowRights wFRights) {
		WFRights = wFRights;
	}

	public String getWFHANDLER() {
		return WFHANDLER;
	}

	public void setWFHANDLER(String wFHANDLER) {
		WFHANDLER = wFHANDLER;
	}

	public String getWFID() {
		return WFID;
	}

	public void setWFID(String wFID) {
		WFID = wFID;
	}

	public int getWFINST() {
		return WFINST;
	}

	public void setWFINST(int wFINST) {
		WFINST = wFINST;
	}

	public String getWFREAD() {
		return WFREAD;
	}

	public void setWFREAD(String wFREAD) {
		WFREAD = wFREAD;
	}

	public String getWHR() {
		return WHR;
	}

	public void setWHR(String wHR) {
		WHR = wHR;
	}

	public String getWHRID() {
		return WHRID;
	}

	public void setWHRID(String wHRID) {
		WHRID = wHRID;
	}

	public String getWHSJ() {
		return WHSJ;
	}

	public void setWHSJ(String wHSJ) {
		WHSJ = wHSJ;
	}

	public String getWPID() {
		return WPID;
	}

	public void setWPID(String wPID) {
		WPID = wPID;
	}
	
	public String getBZWPID() {
		return BZWPID;
	}

	public void setBZWPID(String bZWPID) {
		BZWPID = bZWPID;
	}

}
