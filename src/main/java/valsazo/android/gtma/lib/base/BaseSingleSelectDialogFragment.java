/*
 * Dialog fragment that shows a subclass-supplied list in a ListView and returns the chosen entry
 * to its caller. Each row wraps the subclass's item layout in a frame that also has a radio
 * indicator. That indicator marks the initial selection by index argument or by id. A tap returns
 * the entry's index in the full list and, for ISelectable entries, its id, name and the entry
 * itself. When search is enabled, keywords filter the adapter, which rescans the whole list on
 * every count and item request.
 */
package valsazo.android.gtma.lib.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import valsazo.android.gtma.lib.control.ClearableEditText;
import valsazo.android.gtma.lib.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSingleSelectDialogFragment extends BaseDialog {

	private FilterAdapter listAdapter = new FilterAdapter();
	private String initId;

	/**
	 * 获取对话窗口实例
	 * 
	 * @param dialogFragmentClass
	 *            对话窗口实例的类型
	 * @param dataList
	 *            用于列表选择的数据
	 * @param initIndex
	 *            初始选中项索引
	 */
	public static BaseSingleSelectDialogFragment get(Class<? extends BaseSingleSelectDialogFragment> dialogFragmentClass,
			ArrayList<?> dataList, int initIndex) {
		// getDataList is left to subclasses, so the "dataList" argument is used only if a subclass
		// reads it back.
		Bundle bundle = new Bundle();
		bundle.putInt("initIndex", initIndex);
		bundle.putSerializable("dataList", dataList);
		BaseSingleSelectDialogFragment dialogFragment = null;
		try {
			// newInstance needs an accessible no-argument constructor; on failure the stack trace
			// is printed and null is returned.
			dialogFragment = dialogFragmentClass.newInstance();
			dialogFragment.setArguments(bundle);
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		return dialogFragment;
	}

	/**
	 * 绑定所选择列表中一项的界面显示
	 * 
	 * @param itemView
	 *            列表项视图
	 * @param index
	 *            所选项在选择列表中的索引
	 */
	protected abstract void bindItemView(View itemView, int index);

	@Override
	protected void bindData() {

	}

	@Override
	protected DialogInterface.OnClickListener getCancelButtonClickListener() {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancelling reports RESULT_CANCELED with no intent.
				returnResult(Activity.RESULT_CANCELED, null);
			}
		};
	}

	@Override
	protected String getCancelButtonText() {
		return "\u53d6\u6d88";
	}

	/**
	 * 获取所选择的列表
	 */
	protected abstract List<?> getDataList();

	/**
	 * 获取初始的选中索引
	 */
	protected int getInitIndex() {
		// -1 means no initial selection, which is also the result when there are no arguments.
		return getArguments() == null ? -1 : getArguments().getInt("initIndex", -1);
	}

	/**
	 * 获取列表项的布局资源ID
	 */
	protected abstract int getLayoutItemResId();

	@Override
	protected int getLayoutResId() {
		return getLibRes().getLayoutSingleSelectDialogFragmentResId();
	}

	@Override
	protected String getTitle() {
		return "\u8bf7\u9009\u62e9\uff1a";
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initDialogView() {
		ListView listView = (ListView) vRoot.findViewById(getLibRes().getListViewSingleSelectDialogFragmentResId());
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Object selectedItem = listAdapter.getItem(position);
				// This is the index in the full list, not the row position: with a filter active,
				// row 0 may be data index 3. indexOf uses equals, so equal duplicates report the
				// first one.
				intent.putExtra("selectedIndex", getDataList().indexOf(selectedItem));
				if (selectedItem instanceof ISelectable) {
					ISelectable selectableItem = ((ISelectable) selectedItem);
					intent.putExtra("selectedId", selectableItem.getId());
					intent.putExtra("selectedName", selectableItem.getName());
					intent.putExtra("selectedItem", selectableItem);
				}
				returnResult(Activity.RESULT_OK, intent);
			}
		});

		// The search box appears only for searchable lists opened without an initial index.
		if (isSearchable() && getInitIndex() == -1) {
			final ClearableEditText searchView = (ClearableEditText) vRoot.findViewById(getLibRes()
					.getEditViewClyjWorkflowSelectDialogResId());
			searchView.setVisibility(View.VISIBLE);
			searchView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
						// Enter applies the keywords and hides the keyboard; returning false lets
						// the key continue to default handling.
						listAdapter.setKeywords(searchView.getText().toString().trim());
						listAdapter.notifyDataSetChanged();
						// 隐藏软键盘
						((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
								.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
					}
					return false;
				}
			});
			searchView.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every edit re-filters, so typing updates the list without pressing Enter.
					listAdapter.setKeywords(s.toString().trim());
					listAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * 指定所选择的列表是否可查找
	 */
	protected boolean isSearchable() {
		return false;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 恢复状态
		if (savedInstanceState != null && initId == null) {
			initId = savedInstanceState.getString("initId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存状态
		if (!StringUtil.isEmpty(initId)) {
			outState.putString("initId", initId);
		}
	}

	/**
	 * 设置初始选中项的ID
	 * 
	 * @param itemId
	 */
	public final BaseSingleSelectDialogFragment setInitId(String itemId) {
		List<?> dataList = getDataList();
		// The id is accepted only if the list is available at call time, is non-empty, starts with
		// an ISelectable and the id is non-empty. Otherwise it is silently ignored, and this is
		// returned for chaining either way.
		if (dataList != null && !dataList.isEmpty() && dataList.get(0) instanceof ISelectable
				&& !StringUtil.isEmpty(itemId)) {
			this.initId = itemId;
		}
		return this;
	}

	private class FilterAdapter extends BaseAdapter {
		String[] keywords = null;

		/**
		 * 设置查找的关键字，为空时不过滤
		 * 
		 * @param keywords
		 *            如果通过空格分开，则分开每一项进行查找
		 */
		public void setKeywords(String keywords) {
			if (StringUtil.isEmpty(keywords)) {
				this.keywords = null;
			} else {
				// Splitting on single spaces makes consecutive spaces yield an empty token, and
				// every string contains the empty token.
				this.keywords = keywords.split(" ");
				if (this.keywords.length == 0) {
					this.keywords = null;
				}
			}
		}

		/**
		 * 是否匹配关键字
		 */
		private boolean matches(Object innerInstance) {
			// Entries that are not ISelectable always pass. Keywords are OR-ed against id and
			// name: "ab 12" matches id "x12" or name "abc".
			if (keywords == null || !(innerInstance instanceof ISelectable)) {
				return true;
			}
			String id = ((ISelectable) innerInstance).getId();
			String name = ((ISelectable) innerInstance).getName();

			for (int i = 0; i < keywords.length; i++) {
				if (id.contains(keywords[i]) || name.contains(keywords[i])) {
					return true;
				}
			}

			return false;
		}

		@Override
		public int getCount() {
			// The count walks the whole list and tests each entry, so it costs one pass per call.
			if (getDataList() == null) {
				return 0;
			} else if (isSearchable()) {
				int count = 0;
				for (int i = 0; i < getDataList().size(); i++) {
					if (matches(getDataList().get(i))) {
						count++;
					}
				}
				return count;
			} else {
				return getDataList().size();
			}
		}

		@Override
		public Object getItem(int position) {
			if (isSearchable()) {
				int count = 0;
				for (int i = 0; i < getDataList().size(); i++) {
					if (matches(getDataList().get(i))) {
						// Returns the position-th matching entry. For [A, B, C] where only A and C
						// match, position 1 gives C.
						if (count == position) {
							return getDataList().get(i);
						}
						count++;
					}
				}
				// Positions past the last match give null.
				return null;
			} else {
				return getDataList().get(position);
			}
		}

		@Override
		public long getItemId(int position) {
			// Row ids are always 0; selection goes through getItem instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FrameLayout listItemContent = null;
			// The outer row and the subclass item view are inflated once. Recycled rows reuse
			// both, so bindItemView must reset every field it sets.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						getLibRes().getLayoutSingleSelectDialogFragmentItemResId(), null);
				listItemContent = (FrameLayout) convertView.findViewById(getLibRes()
						.getFrameSingleSelectDialogFragmentResId());

				View itemView = getActivity().getLayoutInflater().inflate(getLayoutItemResId(), null);

				listItemContent.addView(itemView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			} else {
				listItemContent = (FrameLayout) convertView.findViewById(getLibRes()
						.getFrameSingleSelectDialogFragmentResId());
			}

			ImageView imageViewRadioOn = (ImageView) convertView.findViewById(getLibRes()
					.getImageViewRadioOnSingleSelectDialogFragmentResId());

			Object innerInstance = listAdapter.getItem(position);
			// The index check is skipped while keywords filter the list because row positions then
			// differ from data indexes. The id check works in both modes.
			if ((position == getInitIndex() && (!isSearchable() || keywords == null))
					|| (!StringUtil.isEmpty(initId) && innerInstance instanceof ISelectable && ((ISelectable) innerInstance)
							.getId().equals(initId))) {
				// The indicator uses INVISIBLE rather than GONE, so it keeps its space and rows
				// stay aligned.
				imageViewRadioOn.setVisibility(View.VISIBLE);
			} else {
				imageViewRadioOn.setVisibility(View.INVISIBLE);
			}

			// Passes the index in the full list, so subclasses can index getDataList directly; a
			// null item gives -1.
			bindItemView(listItemContent, getDataList().indexOf(innerInstance));
			return convertView;
		}
	}
}
