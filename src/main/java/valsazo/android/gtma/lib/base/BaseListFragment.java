/*
 * Shows the records of the subclass's InfoLab in a pull-to-refresh list. Rows can carry
 * multi-select check marks, a letter head with a side bar, and a trailing "load more" row. Every
 * data change goes through an InfoLab call (refresh, loadNextPage, newInfo). Its AfterDataChange
 * callback ends in updateUI, which sets the pull mode, the toolbar, the action bar subtitle and
 * notifies the private adapter. The adapter asks getInfoLab() on every call, so rows follow the
 * lab's current state. The host activity must implement ListCallbacks; it is taken in onAttach and
 * cleared in onDetach, and the inMultiChoiceMode and defaultMultiChoiceMode flags steer clicks,
 * the back button, row count and subtitle.
 */
package valsazo.android.gtma.lib.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import valsazo.android.gtma.components.a_control.GTToolBar;
import valsazo.android.gtma.components.a_control.GTToolButton;
import valsazo.android.gtma.lib.control.SideBar;
import valsazo.android.gtma.lib.oacb.BaseFragment;
import valsazo.android.gtma.lib.pulltorefresh.PullToRefreshBase;
import valsazo.android.gtma.lib.pulltorefresh.PullToRefreshListView;
import valsazo.android.gtma.lib.util.DateTimeUtil;

/**
 * 基本列表，显示下拉刷新的列表，继承后实现指定的方法，即可支持多选、翻页、可索引排序等功能
 */
public abstract class BaseListFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * onAttach casts the host activity to this interface, so a host that does not implement it
	 * fails at attach with ClassCastException.
	 */
	public interface ListCallbacks {
		void onListItemSelected(Info A, int mode);

		void finish();
		
		GTToolBar getToolbar();

	}

	/**
	 * Set in onCreateView to the refreshable view inside pullListView; null before the view is
	 * created.
	 */
	protected ListView listView;// 本控件包含一列表，供子类访问
	protected PullToRefreshListView pullListView;// 下拉刷新列表控件
	private SideBar sideBar; // 字母排序显示的侧边栏
	/**
	 * Changed only through setInMultiChoiceMode, which turns it on only for ICheckable labs.
	 */
	private boolean inMultiChoiceMode;// 是否是多选模式
	/**
	 * True when the caller started multi-choice with defaultMode true; the back button then
	 * finishes the host instead of leaving the mode.
	 */
	private boolean defaultMultiChoiceMode;// 是否是多选模式的初始化
	private InfoListAdapter listAdapter;
	private ListCallbacks callbacks;

	/**
	 * Called by the adapter for each data row: adds the section head letter and check icon, then
	 * hands off to the subclass's two-argument bindItemView. A letter is shown only when it
	 * differs from the previous row's first pinyin letter. For example, with pinyin "zhang",
	 * "zhao", "li" at positions 0 to 2, row 0 shows Z, row 1 hides it (Z equals Z) and row 2 shows
	 * L.
	 */
	@SuppressLint("DefaultLocale")
	public void bindItemView(View itemView, Object o, int position) {
		// Zero means the row layout has no head view, so the whole letter block is skipped.
		if (getSectionHeadResId() != 0) {
			// 首字母显示
			TextView tvLetter = (TextView) itemView
					.findViewById(getSectionHeadResId());
			if (getInfoLab() instanceof ISectionable) {
				ISectionable iAZ = (ISectionable) getInfoLab();
				// With one section or fewer the head is hidden on every row.
				if (iAZ.getSections().length > 1) {
					// 将汉字转化为拼音
					String letter = iAZ.getPinYin(position).toUpperCase()
							.substring(0, 1);
					if (position == 0) // 第一个要单独处理
					{
						// 不用判断，直接显示
						tvLetter.setText(letter);
						tvLetter.setVisibility(View.VISIBLE);
					} else {
						// 向前找一个
						String preLetter = iAZ.getPinYin(position - 1)
								.toUpperCase().substring(0, 1);
						if (!letter.equals(preLetter)) {
							tvLetter.setText(letter);
							tvLetter.setVisibility(View.VISIBLE);
						} else {
							// 当前字母显示过，不显示
							tvLetter.setVisibility(View.GONE);
						}
					}

				} else {
					tvLetter.setVisibility(View.GONE);
				}
			}
		}

		// 如果是多选模式，显示多选框，并根据多选状态反映
		ImageView img_Checked = (ImageView) itemView
				.findViewById(getLibRes().getImageCheckedListFragmentItemResId());
		// The ICheckable cast relies on setInMultiChoiceMode only turning the mode on for
		// ICheckable labs.
		if (inMultiChoiceMode) {
			if (((ICheckable) getInfoLab()).isChecked(position)) {
				img_Checked.setImageResource(getLibRes()
						.getIconCheckedListFragementItemResId());
			} else {

				img_Checked.setImageResource(getLibRes()
						.getIconUncheckedListFragementItemResId());
			}

			img_Checked.setVisibility(View.VISIBLE);
		} else {
			img_Checked.setVisibility(View.GONE);
		}

		// The subclass fills its own views, which sit inside the frame cell of the library row.
		bindItemView(itemView, o);
	}

	/**
	 * Returns null when the host intent has no such extra.
	 */
	protected String getMasterKey() {
		Intent intent = getHostActivity().getIntent();
		return intent.getStringExtra("gtma.info.key");

	}

	/**
	 * A subclass returning a nonzero view ID turns on the section head letters in bindItemView.
	 */
	protected int getSectionHeadResId() {
		return 0;// 默认不支持分类，需要支持要在子类中定义
	}

	/**
	 * Example: with 3 items checked in multi-choice mode this gives "已选择 3 条数据"; outside that mode
	 * with totalInfos 57 it gives "57 条数据 ".
	 */
	protected String getSubTitle() {
		String subtitle = "";
		if (inMultiChoiceMode && (getInfoLab() instanceof ICheckable)) {
			int checkedCount = ((ICheckable) getInfoLab()).getCheckedCount();
			if (checkedCount == 0) {
				subtitle = "没有选择任何数据";
			} else {
				subtitle = "已选择 " + checkedCount + " 条数据";
			}
		} else {
			subtitle = getInfoLab().totalInfos + " 条数据 ";
		}
		return subtitle;
	}

	/**
	 * Returns null after onDetach has cleared callbacks.
	 */
	@Override
	protected GTToolBar getToolbar() {
		if (callbacks != null) {
			return callbacks.getToolbar();
		} else
			return null;
	}

	/**
	 * Adds back, new and refresh buttons to the host toolbar each time onCreateView runs. The
	 * toolbar is used unchecked, so callbacks must already be set; onAttach runs before
	 * onCreateView.
	 */
	@Override
	public void initToolbar() {
		GTToolBar toolbar = getToolbar();
		// 放返回按钮
		GTToolButton btnback = new GTToolButton(getActivity());
		btnback.setText(translate("返回", true));
		btnback.setIcon(getLibRes().getIconToolbarBackResId());
		btnback.setGtID("sys_back");
		btnback.setCategory(0);
		btnback.setDisplayMode(1);
		btnback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Multi-choice started from the list itself is left first, while caller-started
				// multi-choice finishes the host.
				if (inMultiChoiceMode && !defaultMultiChoiceMode) {
					// 如果是列表本身出发的多选，先退出多选，如果是调用多选，直接finish
					setInMultiChoiceMode(false);

				} else {
					callbacks.finish();
				}

			}
		});
		toolbar.addButton(btnback);
		// 放新建按钮
		GTToolButton ibCreate = new GTToolButton(getActivity());
		ibCreate.setText(translate("新建", true));
		ibCreate.setIcon(getLibRes().getIconToolbarNewResId());
		// "sys_new" is the ID onPrepareToolbarState passes to setToolButtonVisible to show or hide
		// this button.
		ibCreate.setGtID("sys_new");
		ibCreate.setCategory(0);
		ibCreate.setDisplayMode(1);
		ibCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newRecord();
			}
		});
		toolbar.addButton(ibCreate);

		// 放刷新按钮
		GTToolButton ibRefresh = new GTToolButton(getActivity());
		ibRefresh.setText(translate("刷新", true));
		ibRefresh.setIcon(getLibRes().getIconToolbarRefreshResId());
		ibRefresh.setGtID("sys_refresh");
		ibRefresh.setCategory(0);
		ibRefresh.setDisplayMode(1);
		ibRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
		toolbar.addButton(ibRefresh);

	}

	public boolean isDefaultMultiChoiceMode() {
		return defaultMultiChoiceMode;
	}

	public boolean isInMultiChoiceMode() {
		return inMultiChoiceMode;
	}

	/**
	 * 加载下页
	 */
	public void loadMore() {
		// The updateUI in the callback also ends the pull-up indicator and drops Mode.BOTH once no
		// pages remain.
		getInfoLab().loadNextPage(getService(), new InfoLab.AfterDataChange() {
			@Override
			public void onAfterDataChange(Info info) {
				updateUI();
			}
		});

	}

	/**
	 * Does nothing outside multi-choice mode, so the ICheckable cast runs only for checkable labs.
	 */
	public void multiChoiceAll() {
		// 全选列表项
		if (inMultiChoiceMode) {
			((ICheckable) getInfoLab()).checkAll();
			updateUI();
		}
	}

	public void multiChoiceNone() {
		// 取消选择列表项
		if (inMultiChoiceMode) {
			((ICheckable) getInfoLab()).checkNone();
			updateUI();
		}
	}

	/**
	 * 新建1条记录
	 */
	public void newRecord() {
		// Opens the new record through the host with the current list mode; callbacks must still
		// be attached when the lab reports back.
		getInfoLab()
				.newInfo(getService(), new InfoLab.AfterDataChange() {
					// 如果新建成功，打开
					@Override
					public void onAfterDataChange(Info info) {
						callbacks.onListItemSelected(info, getInfoLab().getListMode());
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A finished child activity may have changed the data, so the list is redrawn.
		updateUI();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		callbacks = (ListCallbacks) getHostActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here, before onCreateView attaches it, so the adapter exists whenever the list
		// view does.
		listAdapter = new InfoListAdapter();

		// 如果是数据清单页，初始化列表模式
		if (savedInstanceState == null && getInfoLab().isTodoDoneList()) {
			Intent intent = getHostActivity().getIntent();
			if (intent == null) {
				getInfoLab().setListMode(-1);
			} else {
				getInfoLab().setListMode(
						intent.getIntExtra("gtma.infolab.listmode", -1));
			}
		}

		setHasOptionsMenu(true);// 本Fragment中使用菜单

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// 列表项布局为此
		View v = inflater.inflate(getLibRes().getLayoutListFragmentResId(), container, false);
		// 1、设置pulllist
		FrameLayout contentView = (FrameLayout) v.findViewById(getLibRes().getListViewListFragmentResId());
		// The pull list is built in code and placed into the frame from the inflated layout.
		pullListView = new PullToRefreshListView(this);
		pullListView.setOnRefreshListener(this);
		contentView.addView(pullListView);

		// 2、设置listView属性前必须得到pullListView的RefreshableView
		listView = pullListView.getRefreshableView();
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {
				// Type 1 is the trailing "load more" row, whose getItem is null, so a click there
				// loads the next page instead of selecting an item.
				if (listAdapter.getItemViewType(position) == 0) {
					// 点中了普通数据项
					Info info = (Info) listAdapter.getItem(position);
					onListItemSelected(info, position);
				} else {
					// 点中了加载更多，执行加载更多
					loadMore();
				}

			}
		});

		// 3、设置SideBar属性
		sideBar = (SideBar) v.findViewById(getLibRes().getSideBarListFragmentResId());
		// Hidden until refresh finds more than one section.
		sideBar.setVisibility(View.GONE);
		// 设置listview
		sideBar.setListView(listView);
		// 设置字母字号大小
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 得到当前屏幕像素密度比，然后据此设定文字大小
		sideBar.setTextSize(((int) (dm.scaledDensity * 10)));
		// An alpha of 150 out of 255 makes the side bar background partly see-through.
		sideBar.getBackground().setAlpha(150);

		// 根据标志读入选项
		if (savedInstanceState == null) {
			initUserOption();
			// 如果是待办、办结清单，则进入后直接刷新读清单
			if (getInfoLab().isTodoDoneList()) {
				refresh();
			}
		}
		// 初始化按钮
		initToolbar();

		return v;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// After this, getToolbar returns null and host calls are no longer possible.
		callbacks = null;
	}

	/**
	 * In multi-choice mode a click toggles the row's check; otherwise it opens the item through
	 * the host.
	 */
	protected void onListItemSelected(Info info, int position) {
		if (isInMultiChoiceMode())// 如果是多选模式
		{
			// 监听多选条目被选择时
			onMultiChoiceItemChanged(info, position);
		} else {
			onListItemSelected(info);
		}
	}

	protected void onListItemSelected(Info info) {
		callbacks.onListItemSelected(info, getInfoLab().getListMode());
	}

	/**
	 * For labs that are not ICheckable the click is ignored.
	 */
	protected void onMultiChoiceItemChanged(Info info, int position) {
		if (getInfoLab() instanceof ICheckable) {
			// 修改多选状态
			((ICheckable) getInfoLab()).toggleChecked(position);
			// 刷新界面
			updateUI();
		}

	}

	/**
	 * Runs on every updateUI, so the new button follows isCanInsert after each data change.
	 */
	@Override
	public void onPrepareToolbarState() {
		// 根据数据信息，修改当前工具栏的按钮状态
		setToolButtonVisible("sys_new", getInfoLab().isCanInsert());
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		refresh();
	}

	/**
	 * Pull-up is only offered when updateUI has set Mode.BOTH, that is, while the lab has more
	 * pages.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		loadMore();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Example: the local list is empty but totalInfos is 20, so the data is fetched again; in
		// every other case the list is only redrawn.
		if (getInfoLab().getInfos().size() == 0
				&& getInfoLab().totalInfos > 0) {
			// 如果本地没有记录，但总数大于0，需要重新刷新
			refresh();
		} else {
			updateUI();
		}
	}

	/**
	 * 刷新数据，刷新后更新UI
	 */
	public void refresh() {
		// 刷新，
		getInfoLab().refresh(getService(), new InfoLab.AfterDataChange() {
			// Sections exist only after the data arrives, so they are rebuilt here. Fast scroll
			// and the side bar are switched on only for more than one section. In multi-choice
			// mode checks are cleared, since they are kept by position and the rows may have
			// moved. Finally the list is redrawn and the update time is stamped.
			@Override
			public void onAfterDataChange(Info info) {
				if (getInfoLab() instanceof ISectionable) {
					ISectionable iAZ = (ISectionable) getInfoLab();
					// 在刷新后才有
					iAZ.initSections();
					// 只有超过1组的数据才支持 快速滚动条
					if (iAZ.getSections().length > 1) {
						listView.setFastScrollEnabled(true);
						sideBar.setVisibility(View.VISIBLE);
						sideBar.invalidate();
					} else {
						listView.setFastScrollEnabled(false);
						sideBar.setVisibility(View.GONE);
					}
				}

				if (inMultiChoiceMode) {
					((ICheckable) getInfoLab()).checkNone();
				}
				updateUI();
				// 设置刷新时间
				if (pullListView != null) {
					pullListView.getLoadingLayoutProxy().setLastUpdatedLabel(
							"最后刷新时间:" + DateTimeUtil.nowToString());
				}
			}
		});

	}

	/**
	 * With defaultMode false, entering the mode this way first checks every item of a checkable
	 * lab.
	 */
	public void setInMultiChoiceMode(boolean inMulti) {
		setInMultiChoiceMode(inMulti, false);
	}

	/**
	 * Does nothing when the mode already matches, and entering requires an ICheckable lab. With
	 * defaultMode false, checkAll runs on both entering and leaving. Example: (true, false) checks
	 * all rows and the back button later leaves the mode; (true, true) keeps the current checks
	 * and the back button finishes the host.
	 */
	public void setInMultiChoiceMode(boolean inMulti, boolean defaultMode) {
		// 非初始化的多选默认为全选
		if (inMultiChoiceMode != inMulti)// 只在不重复时处理
		{
			if (!inMulti || getInfoLab() instanceof ICheckable) {
				if (getInfoLab() instanceof ICheckable && !defaultMode)
					((ICheckable) getInfoLab()).checkAll();
				inMultiChoiceMode = inMulti;
				defaultMultiChoiceMode = defaultMode;
				updateUI();

			}

		}

	}

	/**
	 * Runs after every data change. It updates the toolbar, ends any running pull refresh, allows
	 * pull-up only while more pages exist, sets the subtitle and redraws the rows. The pull list
	 * step is skipped before onCreateView and the subtitle step after detach.
	 */
	@Override
	public void updateUI() {
		// 更新列表显示状态，刷新列表
		// 修改工具栏按钮状态
		onPrepareToolbarState();
		// 根据是否更多行，修改刷新模式
		if (pullListView != null) {
			if (pullListView.isRefreshing()) {
				pullListView.onRefreshComplete();
			}
			if (getInfoLab().hasMorePages()) {
				pullListView.setMode(PullToRefreshBase.Mode.BOTH);
			} else {
				pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
			}
		}

		// 修改子标题
		if (getActivity() != null)
			getActivity().getActionBar().setSubtitle(getSubTitle());

		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 列表适配器
	 * 
	 */
	private class InfoListAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			// Example: with 20 infos and more pages, outside multi-choice mode and with a lab that
			// is not sectionable, this returns 21 and row 20 is the load-more row. In the other
			// cases it stays 20, and more pages come only by pull-up.
			int result = getInfoLab().getInfos().size();

			if (inMultiChoiceMode || getInfoLab() instanceof ISectionable) {
				// 多选模式或按字母模式，不需要加载更多
			} else if (getInfoLab().hasMorePages()) {
				// 当不是多选模式时，如果还有下一页，在列表尾部增加一个“查看下页”，在列表中作为一项被查看
				result++;
			}

			return result;
		}

		@Override
		public Object getItem(int pos) {
			// The load-more row has no Info behind it.
			if (pos == getInfoLab().getInfos().size()) {
				// 如果是最后一个，返回null
				return null;
			} else
				return getInfoLab().getInfos().get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		/**
		 * In multi-choice mode or with sectionable labs getCount never reaches the index equal to
		 * the info count, so every row is type 0.
		 */
		@Override
		public int getItemViewType(int position) {
			// 0是正常数据，1是“加载下一页”一项
			return position == getInfoLab().getInfos().size() ? 1
					: 0;
		}

		/**
		 * Delegates the SectionIndexer calls to sectionable labs; other labs get 0, and null
		 * sections.
		 */
		@Override
		public int getPositionForSection(int section) {
			if (getInfoLab() instanceof ISectionable) {
				ISectionable iAZ = (ISectionable) getInfoLab();
				return iAZ.getPositionForSection(section);
			} else
				return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			if (getInfoLab() instanceof ISectionable) {
				ISectionable iAZ = (ISectionable) getInfoLab();
				return iAZ.getSectionForPosition(position);
			} else
				return 0;
		}

		@Override
		public Object[] getSections() {
			if (getInfoLab() instanceof ISectionable) {
				ISectionable iAZ = (ISectionable) getInfoLab();
				return iAZ.getSections();
			} else
				return null;
		}

		@Override
		public int getViewTypeCount() {
			// Matches the two types from getItemViewType, so a recycled view is only handed back
			// for a row of the same type.
			return 2;
		}

		/**
		 * A new data view is the library row layout with the subclass layout inflated into its
		 * frame cell, while recycled views are reused as they are. Data rows are bound and then
		 * passed to dropEndingColonFromTextView. The load-more row shows the remaining count: with
		 * totalInfos 57 and 20 loaded it reads "还有 37 / 57 条数据待加载".
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int type = getItemViewType(position);
			final View finalView;
			if (convertView == null) {
				if (type == 1) {
					// 分页条目，显示为还有几条记录
					finalView = getActivity().getLayoutInflater().inflate(
							getLibRes().getLayoutListItemMoreListFragmentResId(), null);
				} else {
					// 正常列表项目，显示子类指定的界面
					finalView = getActivity().getLayoutInflater().inflate(
							getLibRes().getLayoutListFragmentItemResId(), null);
					ViewGroup frameCell = (ViewGroup) finalView
							.findViewById(getLibRes()
									.getFrameListFragmentItemResId());
					getActivity().getLayoutInflater().inflate(
							getLayoutListItemResId(), frameCell);
				}
			} else {
				finalView = convertView;
			}
			if (type == 0) {
				bindItemView(finalView, getItem(position), position);
				dropEndingColonFromTextView(finalView);
			} else {
				TextView tvInfo = (TextView) finalView
						.findViewById(getLibRes().getTextViewPageListFragmentResId());
				tvInfo.setText("还有 "
						+ (getInfoLab().totalInfos - getInfoLab()
								.getInfos().size()) + " / "
						+ getInfoLab().totalInfos + " 条数据待加载");
			}
			return finalView;
		}

	}

	// 抽象方法或子类必须实现的方法

	/**
	 * 显示单个列表项的视图，由子类实现
	 * 
	 * @param itemView
	 *            视图
	 * @param data
	 *            当前列表项数据
	 */
	public abstract void bindItemView(View itemView, Object data);

	protected abstract InfoLab<? extends Info> getInfoLab();

	/**
	 * 显示一个列表项的布局ID，由子类指定
	 */
	protected abstract int getLayoutListItemResId();

}
