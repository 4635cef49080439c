/*
 * A base activity that shows one record from an InfoLab. The intent's action extra chooses between
 * two setups. In the paged modes, a ViewPager pages through the lab's list, one fragment per
 * record. The other modes load a single fragment by key, by workflow id and instance, or as a new
 * record. The current fragment reports save, handle, new-record and view/edit events back through
 * BaseInfoFragment.Callbacks. The activity reacts by moving the pager, swapping fragments,
 * returning a result or finishing. While a paged record is being edited, fixedPagePosition pins
 * the pager so it cannot leave that page.
 */
package valsazo.android.gtma.lib.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import valsazo.android.gtma.lib.oacb.BaseActivity;
import valsazo.android.gtma.lib.util.YesNo;

public abstract class BaseInfoActivity extends BaseActivity implements BaseInfoFragment.Callbacks {


    public static final String EXTRA_INFO_ACTION = "gtma.info.action";
    public static final int ACTION_PAGED_VIEW = 0;
    public static final int ACTION_VIEW_KEY = 1;
    public static final int ACTION_EDIT_KEY = 2;
    public static final int ACTION_NEW = 3;
    public static final int ACTION_VIEW_WF = 4;
    public static final int ACTION_PAGED_EDIT = 5;
    /**
     * The action defaults to paged viewing when the intent carries no EXTRA_INFO_ACTION.
     * onSavedInfo and onNewInfo can change it later.
     */
    protected int infoAction = ACTION_PAGED_VIEW;
    /**
     * In the single-record modes this is set when the fragment is created, and a load callback may
     * set it later. In the paged modes the fragments set it themselves through setCurrFragment, so
     * it can be null until that happens.
     */
    protected BaseInfoFragment curFragment;
    protected ViewPager viewPager;
    private int fixedPagePosition = -1;//当前固定的滑动页位置，-1表示未固定

    protected abstract InfoLab<? extends Info> getInfoLab();

    protected abstract Fragment createInfoFragment(String key);

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The action-bar home button goes through the same cancel-edit check as the hardware back
        // key. Only if onBack does not consume it is the default handling used.
        if (item.getItemId() == android.R.id.home) {
            result = onBack();
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Set when back cancels an edit. onHandled reads it to finish instead of moving the pager to
     * another page.
     */
    private boolean isBackPressed = false;

    @Override
    public boolean onBack() {
        // The discard prompt is considered only while editing: a pinned page, an edit by key, or a
        // new record. Returning true consumes the back event while the dialog stays open, and the
        // activity finishes only if the user answers yes.
        if (curFragment != null && (fixedPagePosition != -1 || infoAction == ACTION_EDIT_KEY || infoAction == ACTION_NEW)) {
            if (curFragment.isPromptToCancelEdit()) {
                new YesNo(that)
                        .show(
                                "提示",
                                "放弃正在编辑的数据吗？",
                                new YesNo.OnChoiceListener() {

                                    @Override
                                    public void onYes() {
                                        isBackPressed = true;
                                        curFragment.cancelEdit();
                                        if (viewPager != null) {
                                            viewPager.setAdapter(null);
                                        }
                                        BaseInfoActivity.this.finish();
                                    }

                                    @Override
                                    public void onNo() {
                                    }
                                }
                        );
                return true;
            } else {
                isBackPressed = true;
                curFragment.cancelEdit();
            }
        }
        // The adapter is detached before the default back handling finishes the activity, so the
        // pager's fragments are released.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Only the key-down half of a back press is routed to onBack. The key-up and all other
        // keys fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            result = onBack();
        }
        if (!result) {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    private int savedInfoSize = 0;

    @Override
    public void onStop() {
        super.onStop();
        // The list size is saved on stop. onRestart compares against it to tell whether another
        // screen added or removed records meanwhile.
        savedInfoSize = getInfoLab().getInfos().size();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // If the record count changed while stopped, the pager is rebuilt and then moved back to
        // the record that was showing, found by its key. If that record is gone and the list is
        // now empty, the activity finishes.
        if (viewPager != null && savedInfoSize != getInfoLab().getInfos().size()) {
            String key = "";
            if (curFragment != null) {
                key = curFragment.getInfo().key();
            }
            viewPager.getAdapter().notifyDataSetChanged();
            int pos = getInfoLab().getPositionByKey(key);
            if (pos >= 0) {
                viewPager.setCurrentItem(pos);
            } else {
                if (getInfoLab().getInfos().isEmpty()) {
                    finish();
                } else {
                    viewPager.setCurrentItem(getInfoLab().getInfos().size());
                }
            }
        }
    }

    private void updateSubtitle(int position) {
        // The total comes from the lab's totalInfos field, not from the list size. For example,
        // position 0 with totalInfos 5 shows "第 1 / 5 条数据". A position of -1 clears the subtitle.
        int totalInfos = getInfoLab().totalInfos;
        if (totalInfos == 0) {
            that.getActionBar().setSubtitle("没有数据");
        } else if (position != -1) {
            that.getActionBar().setSubtitle("第 " + (position + 1) + " / " + totalInfos + " 条数据");
        } else {
            that.getActionBar().setSubtitle(null);
        }
    }

    /**
     * A hook for subclasses, called before an edit fragment is created, in the new-record and
     * edit-by-key modes.
     */
    protected void initInfo(Info newInfo) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fm = getSupportFragmentManager();
        infoAction = getIntent().getIntExtra(EXTRA_INFO_ACTION, ACTION_PAGED_VIEW);
        // The paged modes build the whole screen around a ViewPager whose pages mirror
        // getInfoLab().getInfos().
        if (infoAction == ACTION_PAGED_VIEW || infoAction == ACTION_PAGED_EDIT) {
            setContentView(getLibRes().getLayoutViewPagerResId());
            viewPager = (ViewPager) findViewById(getLibRes().getViewPagerInfoFragmentResId());
            viewPager.setAdapter(new FragmentStatePagerAdapter(fm) {

                // Set by notifyDataSetChanged to the page count. getItemPosition then returns
                // POSITION_NONE that many times, so the pager drops and recreates every existing
                // page instead of keeping stale fragments.
                private int mChildCount = 0;

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    super.destroyItem(container, position, object);
                }

                @Override
                public int getCount() {
                    if (getInfoLab() == null) {
                        return 0;
                    } else {
                        return getInfoLab().getInfos().size();
                    }
                }

                @Override
                public Fragment getItem(int position) {
                    Info info = getInfoLab().getInfos().get(position);
                    // A record in state 1 has no usable key yet, so its fragment is created with
                    // the placeholder key "*新记录*". The same placeholder is used by onNewInfo and
                    // onListItemSelected.
                    String key = info.state == 1 ? "*新记录*" : info.key();
                    return createInfoFragment(key);
                }

                @Override
                public int getItemPosition(Object object) {
                    if (mChildCount > 0) {
                        mChildCount--;
                        return POSITION_NONE;
                    }
                    return super.getItemPosition(object);
                }

                @Override
                public void notifyDataSetChanged() {
                    mChildCount = getCount();
                    super.notifyDataSetChanged();
                }

            });
            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // While a page is pinned for editing, any swipe is undone by jumping back to
                    // the pinned page. The subtitle keeps showing the pinned position.
                    if (fixedPagePosition != -1) {
                        viewPager.setCurrentItem(fixedPagePosition);//保持位置不动
                        updateSubtitle(fixedPagePosition);
                    } else {
                        updateSubtitle(position);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }

                @Override
                public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
                }
            });

            // The starting page is the record named by the "gtma.info.key" extra, located in the
            // lab's list.
            String key = getIntent().getStringExtra("gtma.info.key");
            int pos = getInfoLab().getPositionByKey(key);
            viewPager.setCurrentItem(pos);
            updateSubtitle(pos);
        } else {
            setContentView(getLibRes().getLayoutActivityResId());
            curFragment = (BaseInfoFragment) fm.findFragmentById(getLibRes().getFragmentContainerResId());
            // A fragment already in the container, restored after recreation, is reused. Otherwise
            // one is created according to the action.
            if (curFragment == null) {
                if (infoAction == ACTION_NEW) {
                    // The new record is created through the lab. The fragment is added only in the
                    // callback, after initInfo has prepared the record.
                    getInfoLab().newInfo(getService(), new InfoLab.AfterDataChange() {
                        @Override
                        public void onAfterDataChange(Info info) {
                            initInfo(info);
                            curFragment = (BaseInfoFragment) createInfoFragment("*新记录*");//多态
                            fm.beginTransaction()
                                    .add(getLibRes().getFragmentContainerResId(), curFragment)
                                    .commit();
                        }
                    });

                } else if (infoAction == ACTION_VIEW_KEY || infoAction == ACTION_EDIT_KEY) {
                    final String key = getIntent().getStringExtra("gtma.info.key");
                    // The record is taken from the lab if it is already there. Otherwise it is
                    // loaded through the service, and a failed load (null) shows a toast and
                    // closes the activity.
                    Info loadedInfo = getInfoLab().getInfoByKey(key);
                    if (loadedInfo == null) {
                        getInfoLab().loadInfoByKey(getService(), key, new InfoLab.AfterDataChange() {
                            @Override
                            public void onAfterDataChange(Info info) {
                                if (info == null) {
                                    Toast.makeText(that, "查找指定的数据记录失败！", Toast.LENGTH_SHORT).show();
                                    BaseInfoActivity.this.finish();
                                } else {
                                    // initInfo runs only when the record is opened for editing,
                                    // not for viewing.
                                    if (infoAction == ACTION_EDIT_KEY) {
                                        initInfo(info);
                                    }
                                    curFragment = (BaseInfoFragment) createInfoFragment(key);//多态
                                    fm.beginTransaction().add(getLibRes().getFragmentContainerResId(), curFragment).commit();
                                    curFragment.setUserVisibleHint(true);
                                }
                            }
                        });
                    } else {
                        if (infoAction == ACTION_EDIT_KEY) {
                            initInfo(loadedInfo);
                        }
                        curFragment = (BaseInfoFragment) createInfoFragment(key);
                        fm.beginTransaction().add(getLibRes().getFragmentContainerResId(), curFragment).commit();
                        curFragment.setUserVisibleHint(true);
                    }
                } else if (infoAction == ACTION_VIEW_WF) {
                    final String wfid = getIntent().getStringExtra("gtma.info.wfid");
                    final int wfinst = getIntent().getIntExtra("gtma.info.wfinst", 0);
                    // The workflow path looks the record up by workflow id and instance. The
                    // fragment is then keyed by the record's own key. The instance extra defaults
                    // to 0 when absent.
                    Info loadedInfo = getInfoLab().getInfoByWF(wfid, wfinst);
                    if (loadedInfo == null) {
                        getInfoLab().loadInfoByWF(getService(), wfid, wfinst, new InfoLab.AfterDataChange() {
                            @Override
                            public void onAfterDataChange(Info info) {
                                if (info == null) {
                                    Toast.makeText(that, "查找指定的数据记录失败！", Toast.LENGTH_SHORT).show();
                                    BaseInfoActivity.this.finish();
                                } else {
                                    curFragment = (BaseInfoFragment) createInfoFragment(info.key());
                                    fm.beginTransaction().add(getLibRes().getFragmentContainerResId(), curFragment).commit();
                                    curFragment.setUserVisibleHint(true);
                                }
                            }
                        });
                    } else {
                        curFragment = (BaseInfoFragment) createInfoFragment(loadedInfo.key());
                        fm.beginTransaction().add(getLibRes().getFragmentContainerResId(), curFragment).commit();
                        curFragment.setUserVisibleHint(true);
                    }
                }
            }
        }
    }

    @Override
    public void setCurFragment(BaseInfoFragment curFragment) {
        this.curFragment = curFragment;
    }

    /**
     * When true, saving in a single-record mode closes the activity. Subclasses can return false
     * to stay on the saved record.
     */
    protected boolean isCloseAfterSave() {
        return true;
    }

    /**
     * A subclass hook for paged editing. It decides whether, after a save, the pager moves on to
     * edit the next record instead of closing.
     */
    protected boolean isSaveAndEditNextInfo(Info loadedInfo, Info nextInfo) {
        return false;
    }

    @Override
    public void onSavedInfo(Info info, boolean newCopy) {
        if (infoAction == ACTION_PAGED_EDIT) {
            // The next record is the one after the saved record in the lab's list. For example, if
            // the saved record is at index 2 of a 3-item list, pos is 3, which is past the end, so
            // the activity finishes.
            int pos = getInfoLab().getInfos().indexOf(info) + 1;
            if (pos >= getInfoLab().getInfos().size()) {
                finish();
                return;
            }
            Info nextInfo = getInfoLab().getInfos().get(pos);
            if (isSaveAndEditNextInfo(info, nextInfo)) {
                //继续编辑下一记录
                viewPager.setCurrentItem(pos);
                // The page that was moved to is put into state 2 through the current fragment.
                curFragment.setState(2);
                updateSubtitle(pos);
            } else {
                finish();
            }
        } else if (infoAction == ACTION_VIEW_KEY
                || infoAction == ACTION_EDIT_KEY
                || infoAction == ACTION_NEW
                || infoAction == ACTION_VIEW_WF
                ) {

            // The activity closes after a save that made a new copy, or when isCloseAfterSave
            // allows it. If it stays open, the mode becomes view-by-key, so later events use view
            // handling.
            if (newCopy || isCloseAfterSave()) {
                finish();
            }
            infoAction = ACTION_VIEW_KEY;
        }
    }

    @Override
    public void onSavedInfo(Info info) {
        // The one-argument form counts as a new copy, so in the single-record modes it always
        // finishes.
        onSavedInfo(info, true);
    }

    @Override
    public void onHandled(Info info) {
        // The key and workflow ids are read before the lab handles the record, so the result
        // intent carries them as they were beforehand.
        String key = info.key();
        String wfId = info.getWFID();
        int wfInst = info.getWFINST();
        int position = getInfoLab().handled(info);
        if (infoAction == ACTION_PAGED_VIEW) {
            if (isBackPressed) {
                finish();
                return;
            }
            viewPager.getAdapter().notifyDataSetChanged();
            if (getInfoLab().getInfos().size() > 0) {
                // If the handled record was the last page, the index now points past the end. The
                // pager then falls back to the lab's position before the new copy, or else the
                // last record. For example, with 4 records left and position 4, index 3 is used if
                // no earlier position was saved.
                if (position >= getInfoLab().getInfos().size()) {
                    position = getInfoLab().getPosBeforeNewCopy();
                    if (position == -1) {
                        position = getInfoLab().getInfos().size() - 1;
                    }
                    getInfoLab().setInfoBeforeNewCopy(null);
                }
                viewPager.setCurrentItem(position);
                updateSubtitle(position);
            } else {
                finish();
            }
        } else {
            // In the non-paged modes, the caller receives the record's workflow id and instance,
            // or its key, as RESULT_OK. This happens only when those values are present. The
            // activity finishes either way.
            Intent intent = new Intent();
            if (infoAction == ACTION_VIEW_WF) {
                if (wfId != null && wfInst != 0) {
                    intent.putExtra("gtma.info.wfid", wfId);
                    intent.putExtra("gtma.info.wfinst", wfInst);
                    that.setResult(RESULT_OK, intent);
                }
            } else if (infoAction == ACTION_VIEW_KEY) {
                if (key != null) {
                    intent.putExtra("gtma.info.key", key);
                    setResult(RESULT_OK, intent);
                }
            }
            finish();
        }
    }

    @Override
    public void onNewInfo(Info loadedInfo) {
        if (infoAction == ACTION_PAGED_VIEW) {
            // The pager is rebuilt so it includes the new record, then moved to it by its
            // placeholder key.
            viewPager.getAdapter().notifyDataSetChanged();
            int pos = getInfoLab().getPositionByKey("*新记录*");
            viewPager.setCurrentItem(pos);
            updateSubtitle(pos);
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // The old fragment is replaced by a new-record fragment in one transaction. The mode
            // becomes ACTION_NEW, so back now asks before discarding.
            BaseInfoFragment oldfragment = this.curFragment;
            curFragment = (BaseInfoFragment) createInfoFragment("*新记录*");
            infoAction = ACTION_NEW;
            fm.beginTransaction()
                    .remove(oldfragment)
                    .add(getLibRes().getFragmentContainerResId(), this.curFragment)
                    .commit();
        }
    }

    @Override
    public void onStateChanged(boolean viewing) {
        if (infoAction == ACTION_PAGED_VIEW || infoAction == ACTION_PAGED_EDIT) {
            // The pin is changed only when the flag matches the current pin state. Viewing while
            // pinned releases it, and editing while unpinned pins the current page. Any other call
            // changes nothing.
            if (viewing == (fixedPagePosition != -1)) {
                if (viewing) {
                    fixedPagePosition = -1;
                } else {
                    fixedPagePosition = viewPager.getCurrentItem();
                }
            }
        }
    }


}
