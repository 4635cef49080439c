/*
 * Host framework contract: attaches an IGTMA and receives onLogined and onDBSWChanged
 * notifications.
 */
package valsazo.android.gtma.lib.oacb;

/**
 * 宿主框架接口：关联GTMA实例并接收登录等事件通知。
 */
public interface IFramework {
    void attachGTMA(IGTMA gtma);

    void updateActionBar();

    void onLogined();

    void onDBSWChanged();
}
