/*
 * Shows a dialog where the user picks the next workflow step, the people who will handle it and an
 * opinion text, then calls the workflow action service with those choices. get() marks default and
 * required users as selected and packs everything into the fragment arguments. initData unpacks
 * the arguments. initDialogView wires the step spinner, the saved-opinion spinner, the search box,
 * the user list and the opinion box. bindData shows the starting step. All list, search and
 * OK-button logic reads the step at curWpPosition in wfProcs, so that index ties the views
 * together. The OK button sends the chosen step, the users and the opinion, then returns the next
 * step's details.
 */
package valsazo.android.gtma.components.a_control;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;

import valsazo.android.gtma.lib.base.BaseDialog;
import valsazo.android.gtma.lib.control.ClearableEditText;
import valsazo.android.gtma.lib.control.NoScrollListView;
import valsazo.android.gtma.lib.oacb.ILibRes;
import valsazo.android.gtma.lib.service.ServiceCallback;
import valsazo.android.gtma.lib.service.ServiceParams;
import valsazo.android.gtma.lib.service.ServiceResult;
import valsazo.android.gtma.lib.util.StringUtil;

import java.util.ArrayList;

public class WFSelectDialog extends BaseDialog {

	/**
	 * Copied from the arguments by initData. WFID and WFINST go into every workflow request. MACID
	 * and MDID address the final action call. WFWPID is passed to showWorkflowOK as the step being
	 * left.
	 */
	private int MDID;
	private String WFID;
	private int WFINST;
	private String WFWPID;
	private String MACID;
	/**
	 * Initial opinion text, put into edtCLYJ by bindData. isCounterSign lets OK be enabled with no
	 * user selected.
	 */
	String sClyj;
	boolean isCounterSign;

	Spinner cbxNextWPId;
	Spinner cbxCyyj;
	ImageView imgAddCyyj;
	EditText edtCLYJ;
	ClearableEditText edtSearch;
	ListView lstUsers;
	UserListAdapter lstUsersAdapter;

	/**
	 * Backs the cbxCyyj spinner. loadCyyj fills it with a blank first entry followed by the saved
	 * opinions, and the add button appends to it.
	 */
	ArrayList<String> cyyjs = new ArrayList<String>();

	/**
	 * Heights taken at the first opinion edit. Zero means they have not been measured yet.
	 */
	int oldLstUsersHeight = 0;
	int oldEdtCLYJHeight = 0;

	/**
	 * Static, so it is shared by every instance and each call to get() replaces it for all of
	 * them.
	 */
	static ILibRes libRes;

	/**
	 * Mutates the selection flags of the caller's WorkFlowProc users before the list is serialized
	 * into the arguments. wpPosition starts at 0, and initData may replace it with the step
	 * flagged as current.
	 */
	public static DialogFragment get(ILibRes libRes, String WFAction, ArrayList<WorkFlowProc> wfProcs, String MDCode, int MDID, String WFID, int WFINST, String WFWPID, String sClyj, boolean isCounterSign) {
		WFSelectDialog fragment = new WFSelectDialog();
		WFSelectDialog.libRes = libRes;

		for (WorkFlowProc wfProc : wfProcs) {
			for (WorkFlowUser user : wfProc.getWFUsers()) {
				// A user who is required but not default still starts checked, and
				// changeUserSelection later refuses to uncheck such a user.
				user.setSelected(user.isDefault() || user.isRequired());
			}
		}

		// These keys must match the ones initData reads.
		Bundle bundle = new Bundle();
		bundle.putInt("wpPosition", 0);
		bundle.putSerializable("wfProcs", wfProcs);
		bundle.putString("wfAction", WFAction);
		bundle.putString("macId", MDCode);
		bundle.putInt("mdId", MDID);
		bundle.putString("wfId", WFID);
		bundle.putInt("wfInst", WFINST);
		bundle.putString("wfWpId", WFWPID);
		bundle.putString("sClyj", sClyj);
		bundle.putBoolean("isCounterSign", isCounterSign);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * Index into wfProcs of the shown step. The adapter, the OK check and the OK request all read
	 * the step at this index, so it must stay within the list.
	 */
	int curWpPosition;
	private ArrayList<WorkFlowProc> wfProcs;
	String wfAction;

	@Override
	protected void initData() {
		Bundle data = getArguments();
		// The spinner listener writes wpPosition and wpPositionSelected back into these same
		// arguments, so a later read of the arguments returns the step the user chose.
		curWpPosition = data.getInt("wpPosition", 0);
		// wfProcs must be non-empty, because the views index it with curWpPosition straight away.
		wfProcs = (ArrayList<WorkFlowProc>) data.getSerializable("wfProcs");
		// A step flagged as current overrides the position stored in the arguments until a step
		// has been selected in the spinner.
		for (int i = 0; i < wfProcs.size() && !data.getBoolean("wpPositionSelected", false); i++) {
			if (wfProcs.get(i).isCurWP()) {
				curWpPosition = i;
				break;
			}
		}
		wfAction = data.getString("wfAction");
		MACID = data.getString("macId");
		MDID = data.getInt("mdId");
		WFID = data.getString("wfId");
		WFINST = data.getInt("wfInst");
		WFWPID = data.getString("wfWpId");
		sClyj = data.getString("sClyj");
		isCounterSign = data.getBoolean("isCounterSign");
	}

	@Override
	protected int getLayoutResId() {
		return libRes.getLayoutWorkflowSelectDialogResId();
	}

	@Override
	protected void initDialogView() {
		cbxNextWPId = (Spinner) vRoot.findViewById(libRes.getSpinnerNextWPWorkflowSelectDialogResId());

		// ArrayAdapter labels each step with the WorkFlowProc's toString.
		ArrayAdapter<WorkFlowProc> arrayAdapter = new ArrayAdapter<WorkFlowProc>(getActivity(), android.R.layout.simple_spinner_item, wfProcs);
		arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbxNextWPId.setAdapter(arrayAdapter);
		cbxNextWPId.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Stores the choice in the arguments, resets the expansion of the new step's
				// groups, then redraws the list and rechecks OK for that step.
				curWpPosition = position;
				WFSelectDialog.this.getArguments().putInt("wpPosition", position);
				WFSelectDialog.this.getArguments().putBoolean("wpPositionSelected", true);
				WorkFlowProc curWFProc = wfProcs.get(curWpPosition);
				curWFProc.resetExpandedState();
				refreshUserList();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		cbxCyyj = (Spinner) vRoot.findViewById(libRes.getSpinnerCyyjWorkflowSelectDialogResId());
		ArrayAdapter<String> cyyjAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, cyyjs);
		cyyjAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cbxCyyj.setAdapter(cyyjAdapter);
		cbxCyyj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Kept per listener instance, so only the first selection after creation can be
			// skipped.
			private boolean firstSelectionDone = false;

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner selects the blank entry by itself when the list arrives; that
				// selection leaves the opinion box untouched.
				if (!firstSelectionDone && position == 0) {
					firstSelectionDone = true;
					return;
				}
				firstSelectionDone = true;
				// A saved opinion replaces the whole box text. The edtCLYJ watcher then runs,
				// resizing the box and rechecking OK.
				edtCLYJ.setText(cyyjs.get(position));
				refreshOKButtonEnabled();
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});

		// Asynchronous; the request uses the step at curWpPosition at this moment.
		loadCyyj();

		imgAddCyyj = (ImageView) vRoot.findViewById(libRes.getImageAddCyyjWorkflowSelectDialogResId());
		imgAddCyyj.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Matching is exact after trimming. For example, "ok " and "ok" count as the same
				// entry and only a toast is shown.
				final String opinion = edtCLYJ.getText().toString().trim();
				boolean isExists = false;
				for (String _opinion : cyyjs) {
					if (_opinion.equals(opinion)) {
						isExists = true;
						break;
					}
				}
				if (isExists) {
					Toast.makeText(getActivity(), "已在常用意见列表中，不需要重复添加", Toast.LENGTH_SHORT).show();
					return;
				}

				ServiceParams params = new ServiceParams();
				// The operation code comes from getOptType, so saved opinions are stored per
				// action.
				params.put("sOpType", getOptType());
				params.put("sCYYJ", opinion);
				getService().invoke("N_WORKFLOW", 100214006, "addCYYJ", params, new ServiceCallback() {
					@Override
					public void onServiceResult(String serviceName, int actionId, String actionName, ServiceResult result) {
						if (result.isSuccess()) {
							String errorMessage = "";
							if (StringUtil.isEmpty(errorMessage)) {
								Toast.makeText(getActivity(), "常用意见已添加", Toast.LENGTH_SHORT).show();
								// Selecting the new last entry fires the cbxCyyj listener, which
								// writes the trimmed opinion back into the box.
								cyyjs.add(opinion);
								((ArrayAdapter<String>) cbxCyyj.getAdapter()).notifyDataSetChanged();
								cbxCyyj.setSelection(cyyjs.size() - 1);
							} else {
								Toast.makeText(getActivity(), "添加失败：" + errorMessage, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		});
		TextView txtNextWP = (TextView) vRoot.findViewById(libRes.getTextViewNextWPWorkflowSelectDialogResId());
		txtNextWP.setText(getActionName() + "事务:");

		edtSearch = (ClearableEditText) vRoot.findViewById(libRes.getEditViewSearchWorkflowSelectDialogResId());
		// Filters on the trimmed text and redraws the list on every keystroke.
		edtSearch.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				lstUsersAdapter.setSearchText(editable.toString().trim());
				lstUsersAdapter.notifyDataSetChanged();
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

		});

		lstUsers = (ListView) vRoot.findViewById(libRes.getListNextUsersWorkflowSelectDialogResId());
		// Must exist before the search watcher or the step spinner's listener runs, since both
		// call into it.
		lstUsersAdapter = new UserListAdapter();
		lstUsers.setAdapter(lstUsersAdapter);

		edtCLYJ = (EditText) vRoot.findViewById(libRes.getEditViewClyjWorkflowSelectDialogResId());
		edtCLYJ.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				refreshOKButtonEnabled();
				// Heights are recorded on the first change. If the views are not laid out yet,
				// getHeight returns 0 and the capture repeats on the next change.
				if (oldEdtCLYJHeight == 0) {
					oldEdtCLYJHeight = edtCLYJ.getHeight();
					oldLstUsersHeight = lstUsers.getHeight();
				}
				// 按意见的行数调整输入框高度，用户列表相应缩小
				if (oldEdtCLYJHeight != 0 && oldEdtCLYJHeight < 105) {
					final int newLineHeight = 63;
					final int numOfLineToAdd = 6;
					String s = editable.toString();
					int lineCount = 1;
					if (!StringUtil.isEmpty(s)) {
						int index = 0;
						// Each "\n" found adds one line. For example, "ab\ncd" gives lineCount 2.
						while (true) {
							index = s.indexOf("\n", index) + 1;
							if (index != 0)
								lineCount++;
							else
								break;
						}
						// Each line then adds its length divided by 14. For example, "ab\n"
						// followed by a 30-character line gives 2 + 0 + 2 = 4. That makes the new
						// height 63*4+46 = 298, and the list shrinks by 298 minus the measured box
						// height. Empty text stays at one line, giving 109.
						String[] lines = s.split("\r\n|\r|\n");
						for (String line : lines) {
							lineCount += line.length() / 14;
						}
					}
					// Capped at 6 lines, so the box never grows past 63*6+46 = 424.
					if (lineCount > numOfLineToAdd)
						lineCount = numOfLineToAdd;
					int newEdtHeight = newLineHeight * lineCount + 46;
					if (oldLstUsersHeight > 0) {
						ViewGroup.LayoutParams layoutParams = lstUsers.getLayoutParams();
						layoutParams.height = oldLstUsersHeight - (newEdtHeight - oldEdtCLYJHeight);
						lstUsers.setLayoutParams(layoutParams);
					}
					edtCLYJ.setHeight(newEdtHeight);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
	}

	private String getOptType() {
		// Matches the action case-insensitively to the short code sent as optype or sOpType. Any
		// other action gives "QT". wfAction must be non-null.
		return wfAction.equalsIgnoreCase("WFSubmit") ? "TJ" : wfAction.equalsIgnoreCase("WFReturn") ? "TH" : wfAction.equalsIgnoreCase("WFPullback") ? "CH" : wfAction.equalsIgnoreCase("WFDeliver") ? "ZJ" : wfAction.equalsIgnoreCase("WFDispatch") ? "DD" : "QT";
	}

	private String getActionName() {
		// Uses the same action order as getOptType, giving the name shown in the title, label,
		// button and messages; an action added to one should be added to the other.
		return wfAction.equalsIgnoreCase("WFSubmit") ? "提交" : wfAction.equalsIgnoreCase("WFReturn") ? "退回" : wfAction.equalsIgnoreCase("WFPullback") ? "撤回" : wfAction.equalsIgnoreCase("WFDeliver") ? "转交" : wfAction.equalsIgnoreCase("WFDispatch") ? "调度" : "其他";
	}

	private void loadCyyj() {
		ServiceParams params = new ServiceParams();
		params.put("sWFID", WFID);
		params.put("sWPID", wfProcs.get(curWpPosition).getWPID());
		params.put("dWFINST", WFINST);
		params.put("optype", getOptType());
		getService().invoke("N_WORKFLOW", 100214006, "getCYYJList", params, new ServiceCallback() {
			@Override
			public void onServiceResult(String serviceName, int actionId, String actionName, ServiceResult result) {
				if (result.isSuccess()) {
					ArrayList<String> list = (ArrayList<String>) result.getValue(new TypeToken<ArrayList<String>>() {
					}.getType());
					// The blank entry at index 0 is the one the cbxCyyj listener skips on its
					// first selection. A failed request leaves the list empty.
					cyyjs.add("");
					cyyjs.addAll(list);
					((ArrayAdapter<String>) cbxCyyj.getAdapter()).notifyDataSetChanged();
				}
			}
		});
	}

	private void refreshOKButtonEnabled() {
		// With at least one selected user, a must-sign step also needs a non-empty opinion, and
		// WFDeliver needs exactly one user; for example, WFDeliver with two users selected is
		// disabled. With no user selected, the same opinion rule applies, and the step must also
		// be counter-signed or have WPID "ZZZZ".
		boolean isOkEnabled = wfProcs.get(curWpPosition).getSelectedUserCount() > 0 ? (!wfProcs.get(curWpPosition).isMustSign() || !edtCLYJ.getText().toString().isEmpty()) && (!wfAction.equalsIgnoreCase("WFDeliver") || wfProcs.get(curWpPosition).getSelectedUserCount() == 1) : (!wfProcs.get(curWpPosition).isMustSign() || !edtCLYJ.getText().toString().isEmpty()) && (isCounterSign || wfProcs.get(curWpPosition).getWPID().equalsIgnoreCase("ZZZZ"));
		// The add button checks the untrimmed text, so a box holding only spaces still enables it.
		imgAddCyyj.setEnabled(!StringUtil.isEmpty(edtCLYJ.getText().toString()));
		setOkButtonEnabled(isOkEnabled);
	}

	private void refreshUserList() {
		// Called after every selection or expansion change, so the rows and the OK state always
		// match the model.
		lstUsersAdapter.notifyDataSetChanged();
		refreshOKButtonEnabled();
	}

	@Override
	protected String getTitle() {
		return "请选择" + getActionName() + "事务和待处理人";
	}

	@Override
	protected String getOKButtonText() {
		return getActionName();
	}

	@Override
	protected DialogInterface.OnClickListener getOKButtonClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sends the shown step's WPID, its selected user ids and the untrimmed opinion.
				// MACID names the service, MDID is the action id and wfAction is the action name.
				ServiceParams params = new ServiceParams();
				params.put("sWFID", WFID);
				params.put("dWFINST", WFINST);
				params.put("sNextWPID", (Object) wfProcs.get(curWpPosition).getWPID());// 下一个工作事务ID
				params.put("sNextAwaiter", (Object) wfProcs.get(curWpPosition).getSelectedUserId());// 待处理人ID
				params.put("sCLYJ", edtCLYJ.getText().toString());
				getService().invoke(MACID, MDID, wfAction, params, new ServiceCallback() {
					@Override
					public void onServiceResult(String serviceName, int actionId, String actionName, ServiceResult result) {
						// result.isSuccess covers the service call itself. wfResult.isSuccess says
						// whether the workflow accepted the action. Messages use the target
						// fragment's activity, so the caller must set a target fragment.
						if (result.isSuccess()) {
							WorkFlowResult wfResult = result.getValue(WorkFlowResult.class);
							String errorMessage = wfResult.getErrorMessage();
							if (!wfResult.isSuccess()) {
								FragmentActivity activity = getTargetFragment().getActivity();
								if (errorMessage != null && !errorMessage.isEmpty()) {
									Toast.makeText(activity, (errorMessage), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(activity, ("流程" + getActionName() + "失败"), Toast.LENGTH_SHORT).show();
								}
							} else {
								// The first returned step is taken as the next step, so a
								// successful result must carry at least one.
								WorkFlowProc nextProc = wfResult.getWFProcs().get(0);
								WorkFlow.showWorkflowOK(getTargetFragment().getActivity(), getActionName(), WFWPID, nextProc.getWPID(), nextProc.getWPNAME(), nextProc.getUserNames());
								Intent intent = new Intent();
								intent.putExtra("WORKFLOW_ACTION", getActionName());
								intent.putExtra("WORKFLOW_NEXT_WPID", nextProc.getWPID());
								intent.putExtra("WORKFLOW_NEXT_WPNAME", nextProc.getWPNAME());
								intent.putExtra("WORKFLOW_NEXT_USERNAMES", nextProc.getUserNames());
								intent.putExtra("WORKFLOW_NEXT_MYSELF", nextProc.isMyself());
								intent.putExtra("WORKFLOW_WFRIGHTS", nextProc.getWFRights());
								// Returns RESULT_OK along with the action name and the next step's
								// id, name, users, the myself flag and the rights.
								returnResult(Activity.RESULT_OK, intent);
							}
						}
					}
				});
			}
		};
	}

	@Override
	protected String getCancelButtonText() {
		return "取消";
	}

	@Override
	protected DialogInterface.OnClickListener getCancelButtonClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A cancel returns no intent.
				returnResult(Activity.RESULT_CANCELED, null);
			}
		};
	}

	@Override
	protected void bindData() {
		// Setting the text fires the edtCLYJ watcher, and refreshUserList draws the list for the
		// starting step.
		cbxNextWPId.setSelection(curWpPosition);
		edtCLYJ.setText(sClyj);
		refreshUserList();
	}

	/**
	 * Lists the current step's top-level users filtered by searchText. Entries whose WFUserType is
	 * not "U" are groups that open a nested NoScrollListView of their members.
	 */
	class UserListAdapter extends BaseAdapter {
		private String searchText;

		public void setSearchText(String searchText) {
			// Only a real change resets expansion. Adding a trailing space trims to the same text,
			// so open groups stay open.
			if (!TextUtils.equals(this.searchText, searchText)) {
				this.searchText = searchText;
				WorkFlowProc curWFProc = wfProcs.get(curWpPosition);
				curWFProc.resetExpandedState();
			}
		}

		@Override
		public int getCount() {
			// searchText is null until the first search; it is passed on unchanged.
			return wfProcs.get(curWpPosition).getSearchedUserCount(searchText);
		}

		@Override
		public Object getItem(int position) {
			return wfProcs.get(curWpPosition).getSearchedUser(position, searchText);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Top-level and member rows share one layout. Recycled rows get fresh listeners and a
			// fresh member adapter on every bind.
			if (convertView == null)
				convertView = getActivity().getLayoutInflater().inflate(libRes.getLayoutListItemWorkflowSelectDialogResId(), null);

			final WorkFlowUser user = (WorkFlowUser) getItem(position);

			final NoScrollListView lstMember = (NoScrollListView) convertView.findViewById(libRes.getListMemberWorkflowSelectDialogResId());
			if (user.isExpanded()) {
				lstMember.setVisibility(View.VISIBLE);
			} else {
				lstMember.setVisibility(View.GONE);
			}
			// Member rows are filtered with the same searchText as the top level.
			lstMember.setAdapter(new BaseAdapter() {
				@Override
				public int getCount() {
					return user.getSearchedMemberUserCount(searchText);
				}

				@Override
				public Object getItem(int position) {
					return user.getSearchedMemberUser(position, searchText);
				}

				@Override
				public long getItemId(int position) {
					return 0;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					if (convertView == null)
						convertView = getActivity().getLayoutInflater().inflate(libRes.getLayoutListItemWorkflowSelectDialogResId(), null);
					final WorkFlowUser item = (WorkFlowUser) getItem(position);

					TextView txtViewUser = (TextView) convertView.findViewById(libRes.getTextViewUserWorkflowSelectDialogResId());
					// Shows the id, a separator chosen by the member's WFUserType and the name,
					// with matches of the search text marked.
					String userText = item.getUserId() + (item.WFUserType.equalsIgnoreCase("U") ? "  -  " : "**X**") + item.getUserName();
					txtViewUser.setText(StringUtil.markMatchedText(getActivity(), userText, searchText));
					CheckBox ckbUser = (CheckBox) convertView.findViewById(libRes.getCheckBoxUserWorkflowSelectDialogResId());

					ckbUser.setChecked(item.isSelected());
					View.OnClickListener onClickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							changeUserSelection(item);
						}
					};
					// Clicking the text or the checkbox both toggle the member's selection.
					txtViewUser.setOnClickListener(onClickListener);
					ckbUser.setOnClickListener(onClickListener);

					return convertView;
				}
			});

			TextView txtViewUser = (TextView) convertView.findViewById(libRes.getTextViewUserWorkflowSelectDialogResId());
			// "U" entries show the separator and, if required, the required marker. Group entries
			// show [ - ] when expanded and [ + ] when collapsed.
			String userText = user.getUserId() + (user.WFUserType.equalsIgnoreCase("U") ? "  -  " : user.isExpanded() ? "[ - ]" : "[ + ]") + user.getUserName() + (user.WFUserType.equalsIgnoreCase("U") ? (user.isRequired() ? "(必选)" : "") : "");
			txtViewUser.setText(StringUtil.markMatchedText(getActivity(), userText, searchText));
			txtViewUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the text, "U" toggles selection and a group toggles expansion. The
					// checkbox below always toggles selection, for groups too.
					if (user.WFUserType.equalsIgnoreCase("U")) {
						changeUserSelection(user);
					} else {
						user.setExpanded(!user.isExpanded());
						if (user.isExpanded()) {
							lstMember.setVisibility(View.VISIBLE);
						} else {
							lstMember.setVisibility(View.GONE);
						}
						refreshUserList();
					}
				}
			});

			CheckBox ckbUser = (CheckBox) convertView.findViewById(libRes.getCheckBoxUserWorkflowSelectDialogResId());
			ckbUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeUserSelection(user);
				}
			});
			// setChecked does not fire the click listener, so binding never changes the selection.
			ckbUser.setChecked(user.isSelected());

			return convertView;
		}
	}

	/**
	 * A click flips the CheckBox on screen before this runs. For a required user the flag stays
	 * set, and the redraw puts the box back to checked.
	 */
	private void changeUserSelection(WorkFlowUser user) {
		if (!user.isRequired())
			user.setSelected(!user.isSelected());
		refreshUserList();
	}
}
