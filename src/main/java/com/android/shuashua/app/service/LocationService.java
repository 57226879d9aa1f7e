package com.android.shuashua.app.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 定位服务：封装百度定位LocationClient，由PosApplication创建，各界面共用
 */
public class LocationService {

	private LocationClient client;
	private LocationClientOption defaultOption;

	public LocationService(Context context) {
		client = new LocationClient(context);
	}

	/** 注册定位监听 **/
	public void registerListener(BDAbstractLocationListener listener) {
		client.registerLocationListener(listener);
	}

	/** 注销定位监听 **/
	public void unregisterListener(BDAbstractLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	/** 设置定位参数 **/
	public void setLocationOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	/** 默认定位参数：需要地址信息（界面显示城市与地址） **/
	public LocationClientOption getDefaultLocationClientOption() {
		if (defaultOption == null) {
			defaultOption = new LocationClientOption();
			defaultOption.setIsNeedAddress(true);
		}
		return defaultOption;
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
