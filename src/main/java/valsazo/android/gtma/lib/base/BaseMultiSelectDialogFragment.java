/*
 * Shows the subclass's getDataList items in a dialog with a check icon per row. The current choice
 * is a HashSet of ISelectable objects shared by the adapter, the four buttons, setInitIds and the
 * saved state. OK returns the chosen ids and names as comma-joined strings, plus an array of the
 * items, with result code -1; Cancel only dismisses. Set membership uses the items' equals and
 * hashCode, while setInitIds and saved state work with ids, so getDataList must be ready before
 * ids can be turned back into items. HashSet has no order, so the joined strings need not follow
 * list order.
 */
package valsazo.android.gtma.lib.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import valsazo.android.gtma.lib.util.StringUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;

public abstract class BaseMultiSelectDialogFragment extends BaseDialog {
	private SelectItemAdapter listAdapter = new SelectItemAdapter();
	private HashSet<ISelectable> selectedItems = new HashSet<ISelectable>();
	TextView btnOK;
	TextView btnCancel;
	TextView btnAll;
	TextView btnNone;

	/**
	 * Example: selected items with ids "3" and "7" give "3,7" or "7,3" depending on set iteration;
	 * an empty set gives "". The trailing comma is cut off.
	 */
	private String getSelectedIds() {
		if (selectedItems.isEmpty()) {
			return "";
		} else {
			String result = "";
			for (ISelectable item : selectedItems) {
				result = result.concat(item.getId()).concat(",");
			}
			if (result.endsWith(","))
				result = result.substring(0, result.length() - 1);
			return result;
		}
	}

	/**
	 * Built the same way as getSelectedIds, from getName.
	 */
	private String getSelectedNames() {
		if (selectedItems.isEmpty()) {
			return "";
		} else {
			String result = "";
			for (ISelectable item : selectedItems) {
				result = result.concat(item.getName()).concat(",");
			}
			if (result.endsWith(","))
				result = result.substring(0, result.length() - 1);

			return result;
		}
	}

	@Override
	protected void bindData() {

	}

	@Override
	protected int getLayoutResId() {
		return getLibRes().getLayoutMultiSelectDialogFragmentResId();
	}

	@Override
	protected String getTitle() {
		return "请选择：";
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initDialogView() {
		// 中部列表
		ListView listView = (ListView) vRoot
				.findViewById(getLibRes().getListViewMultiSelectDialogFragmentResId());

		listView.setAdapter(listAdapter);
		// 显示按钮
		btnOK = (TextView) vRoot
				.findViewById(getLibRes().getButtonOKMultiSelectDialogFragmentResId());
		btnOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// -1 equals Activity.RESULT_OK, and a Java array is Serializable, which allows the
				// cast.
				Intent data = new Intent();
				data.putExtra("selectedIds",
						getSelectedIds());
				data.putExtra("selectedNames",
						getSelectedNames());
				data.putExtra("selectedItems",
						(Serializable) selectedItems.toArray());
				returnResult(-1, data);
			}
		});
		btnCancel = (TextView) vRoot
				.findViewById(getLibRes().getButtonCancelMultiSelectDialogFragmentResId());
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();

			}
		});
		// 全选
		btnAll = (TextView) vRoot
				.findViewById(getLibRes().getButtonAllMultiSelectDialogFragmentResId());
		btnAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Replaces the choice with every listed item; notifyDataSetChanged then redraws
				// the check icons.
				selectedItems.clear();
				for (ISelectable item : getDataList()) {
					selectedItems.add(item);
				}
				listAdapter.notifyDataSetChanged();

			}
		});
		// 全不选
		btnNone = (TextView) vRoot
				.findViewById(getLibRes().getButtonNoneMultiSelectDialogFragmentResId());
		btnNone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedItems.clear();
				listAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On recreation the ids saved in onSaveInstanceState are matched back to items, unless the
		// set already holds some.
		if (savedInstanceState != null) {
			if (selectedItems.isEmpty()) {
				setInitIds(savedInstanceState
						.getString("initIds"));
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a non-empty id string is saved, so an empty choice restores nothing.
		String selectedIds = getSelectedIds();
		if (!StringUtil.isEmpty(selectedIds))
			outState.putString("initIds", selectedIds);
	}

	/**
	 * 设置初始选定的id串
	 * 
	 * @param selectedIds
	 *            用","分隔的主键ID字符串
	 */
	public final BaseMultiSelectDialogFragment setInitIds(String selectedIds) {
		// Clears the set, then matches each non-blank id against getDataList, taking the first
		// item with an equal getId. Example: "3,,9" with items of id 3 and 5 selects only item 3;
		// the blank entry and the unknown 9 are skipped. Returns this so calls can be chained.
		selectedItems.clear();

		List<? extends ISelectable> imacos = getDataList();
		if (imacos == null || imacos.isEmpty()) {
			// 没有可选择的项目
		} else if (StringUtil.isEmpty(selectedIds)) {
			// 没有已选项的IDS
		} else {
			String[] lookupIds = selectedIds.split(",");
			if (lookupIds != null) {
				for (String id : lookupIds) {
					if (StringUtil.isEmpty(id))
						continue;
					// 将ids转为对象，只取第一个匹配项
					for (ISelectable imaco : imacos) {
						if (imaco.getId().equals(id)) {
							// 加入已选项
							selectedItems.add(imaco);
							break;
						}
					}
				}
			}
		}
		return this;
	}

	protected abstract void bindItemView(View cellView, int position);

	protected abstract List<? extends ISelectable> getDataList();

	protected abstract int getLayoutItemResId();

	/**
	 * Reads getDataList on every call, so the rows follow the subclass's current list.
	 */
	private class SelectItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getDataList() == null ? 0 : getDataList().size();
		}

		@Override
		public Object getItem(final int position) {
			return getDataList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewGroup frameCell;
			// A new row gets the subclass item layout added to the library frame at full width and
			// wrap-content height; a recycled row reuses the frame it already holds.
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						getLibRes().getLayoutMultiSelectDialogFragmentItemResId(),
						null);
				// 将当前对象显示到这个视图中
				frameCell = (FrameLayout) convertView
						.findViewById(getLibRes()
								.getFrameMultiSelectDialogFragmentItemResId());
				frameCell.addView(getActivity().getLayoutInflater().inflate(
						getLayoutItemResId(), null),
						new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								FrameLayout.LayoutParams.WRAP_CONTENT));
			} else {
				frameCell = (FrameLayout) convertView
						.findViewById(getLibRes()
								.getFrameMultiSelectDialogFragmentItemResId());
			}

			final ImageView checkIcon = (ImageView) convertView
					.findViewById(getLibRes()
							.getImageCheckMultiSelectDialogFragmentItemResId());
			final ISelectable item = (ISelectable) listAdapter.getItem(position);
			if (selectedItems.contains(item)) {
				checkIcon.setVisibility(View.VISIBLE);
			} else {
				checkIcon.setVisibility(View.INVISIBLE);
			}
			// 显示数据到项目布局
			bindItemView(frameCell, position);
			// Set again on every bind so the listener refers to the row's current item. It toggles
			// the set and the icon directly, without notifying the adapter.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectedItems.contains(item)) {
						selectedItems.remove(item);
						checkIcon.setVisibility(View.INVISIBLE);
					} else {
						selectedItems.add(item);
						checkIcon.setVisibility(View.VISIBLE);
					}

				}
			});
			return convertView;
		}
	}

}
