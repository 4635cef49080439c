/*
 * Hosts an info fragment and a condition fragment, and picks which record the info fragment shows
 * from an action mode and key. The mode and key come from saved state when present, else from the
 * launching intent. Records come from the subclass's InfoLab, either from its cache or through an
 * asynchronous load whose callback sets the fragment key. Fragment callbacks for saved, handled
 * and new records update the mode and key, and onSaveInstanceState persists them so a recreated
 * activity reopens the same record. finish releases the lab before closing.
 */
package valsazo.android.gtma.lib.base;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Toast;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.util.StringUtil;

public abstract class BaseQueryInfoActivity extends BaseActivity implements BaseInfoFragment.Callbacks,
		BaseConditionFragment.ConditionCallbacks {
	private BaseInfoFragment infoFragment;
	private BaseConditionFragment conditionFragment;
	// 1: 打开, 2: 编辑, 3: 新建, 4: 处理工作流
	private int infoAction = 1;
	private String infoKey;

	protected abstract BaseInfoFragment createInfoFragment(String key);

	protected abstract BaseConditionFragment createConditionFragment();

	protected abstract InfoLab<? extends Info> getInfoLab();

	protected void initInfo(Info info){}

	@Override
	public void onStateChanged(boolean viewing) {}

	@Override
	public void finish() {
		getInfoLab().release();
		super.finish();
	}

	@Override
	public boolean onBack() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FragmentManager fm = getSupportFragmentManager();
		// Saved state wins over the intent, so a mode switched to 1 by onSavedInfo or onHandled
		// survives recreation. Both sources default to 1 (open).
		infoAction = savedInstanceState != null ? savedInstanceState.getInt("gtma.info.action", 1) : getIntent()
				.getIntExtra("gtma.info.action", 1);
		// On a fresh start the key stays null here and is read from the intent extra further down.
		infoKey = savedInstanceState != null ? savedInstanceState.getString("gtma.info.key") : null;
		setContentView(getLibRes().getLayoutActivityResId());
		getInfoLab();// 初始化
		// 查询信息列表
		infoFragment = (BaseInfoFragment) fm.findFragmentById(getLibRes().getFragmentContainerResId());
		// A fragment already in the container after recreation is reused instead of being added a
		// second time.
		if (infoFragment == null) {
			infoFragment = createInfoFragment(null);
			fm.beginTransaction().add(getLibRes().getFragmentContainerResId(), infoFragment).commit();
			
			// 用于显示列表条件
			conditionFragment = (BaseConditionFragment) fm.findFragmentById(getLibRes()
					.getFragmentConditionContainerResId());
			if (conditionFragment == null) {
				conditionFragment = createConditionFragment();
				fm.beginTransaction().add(getLibRes().getFragmentConditionContainerResId(), conditionFragment)
						.commit();
			}
		}
		if (infoAction == 3) {// 新建模式
			// newInfo reports back through the callback, so initInfo and the key are applied only
			// once the new record exists.
			getInfoLab().newInfo(getService(), new InfoLab.AfterDataChange() {
				@Override
				public void onAfterDataChange(Info info) {
					initInfo(info);// 初始化
					infoFragment.setKey("*\u65b0\u8bb0\u5f55*");
				}
			});
		} else if (infoAction == 1 || infoAction == 2) {// 打开/编辑模式
			// A non-null restored key beats the intent extra. For example, a key saved as "" after
			// the user cleared the record comes back as "", and onKeyChanged("") shows no record
			// instead of reopening the intent's record.
			String itemId = infoKey != null ? infoKey : getIntent().getStringExtra("gtma.info.key");
			onKeyChanged(itemId);
		} else if (infoAction == 4) {// 处理工作流
			String wfid = getIntent().getStringExtra("gtma.info.wfid");
			int wfinst = getIntent().getIntExtra("gtma.info.wfinst", 0);

			// A cache hit sets the key at once; a miss loads the record and sets the key, or null
			// with a toast, in the callback.
			Info info = getInfoLab().getInfoByWF(wfid, wfinst);
			if (info == null) {
				getInfoLab().loadInfoByWF(getService(), wfid, wfinst, new InfoLab.AfterDataChange() {
					@Override
					public void onAfterDataChange(Info info) {
						if (info == null) {
							Toast.makeText(that, "\u67e5\u627e\u6307\u5b9a\u7684\u6570\u636e\u8bb0\u5f55\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
							// 未查找到对应记录
							infoFragment.setKey(null);
						} else {// 加载完成后即设定Key
							infoFragment.setKey(info.key());
						}
					}
				});
			} else {
				infoFragment.setKey(info.key());
			}
		}
	}

	@Override
	public void onHandled(Info info) {
		getInfoLab().handled(info);
		infoAction = 1;// 完成处理后设定操作类型为打开。
		// A null info keeps the previous key, so saved state still points at the last record.
		infoKey = info == null ? infoKey : info.key();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("gtma.info.action", infoAction);
		outState.putString("gtma.info.key", infoKey);
	}

	protected void onKeyChanged(String key) {
		// Null is stored as "" so that a restored key is non-null and does not fall back to the
		// intent extra.
		infoKey = key == null ? "" : key;
		if (StringUtil.isEmpty(key)) {
			infoFragment.setKey(null);
		} else {
			Info info = getInfoLab().getInfoByKey(key);
			if (info == null) {
				getInfoLab().loadInfoByKey(getService(), key, new InfoLab.AfterDataChange() {
					@Override
					public void onAfterDataChange(Info info) {
						if (info == null) {
							Toast.makeText(that, "\u67e5\u627e\u6307\u5b9a\u7684\u6570\u636e\u8bb0\u5f55\u5931\u8d25\uff01", Toast.LENGTH_SHORT).show();
							// 未查找到对应记录
							infoFragment.setKey(null);
						} else {// 加载完成后即设定Key
							// infoAction is read when the load finishes, not when it was
							// requested.
							if (infoAction == 2) {
								initInfo(info);// 编辑模式，需要执行初始化
							}
							infoFragment.setKey(info.key());
						}
					}

				});
			} else {
				if (infoAction == 2) {
					initInfo(info);// 编辑模式，需要执行初始化
				}
				infoFragment.setKey(key);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onBackProcessed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// The default onBack returns false, so the key falls through to the superclass.
			onBackProcessed = onBack();
		}
		// 如果未处理onBack，则调用父类处理
		return onBackProcessed ? onBackProcessed : super.onKeyDown(keyCode, event);
	}

	@Override
	public void onNewInfo(Info info) {
		// The key is set to the new-record marker whatever info is passed.
		infoAction = 3;
		infoFragment.setKey(Info.KEY_NEW_RECORD);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean havaDone = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button goes through the same onBack hook as the back key.
			havaDone = onBack();
			break;
		default:
			break;
		}

		return havaDone ? havaDone : super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the fragment each time the activity comes back to the foreground.
		infoFragment.updateUI();
	}

	@Override
	public void onSavedInfo(Info info) {
		// Delegates with hasNew true; the two-argument version does not read hasNew.
		onSavedInfo(info, true);
	}

	@Override
	public void onSavedInfo(Info info, boolean hasNew) {
		infoAction = 1;// 保存后即设为打开方式
		infoKey = info == null ? infoKey : info.key();
	}

	@Override
	public void setCurFragment(BaseInfoFragment fragment) {
	}

}
