package valsazo.android.gtma.lib.service;

/*
 * 服务调用数据交换对象接口
 */
public interface IDTO {

}
