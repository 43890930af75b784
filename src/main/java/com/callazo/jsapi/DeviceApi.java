/*
 * Reports device and network state to JavaScript. getInitJson sends a snapshot under the service
 * path: device id, OS, device name, purchasing availability and connectivity. onActivate then
 * registers a handler, so each later network change pushes only isOnline and networkType.
 */
package com.callazo.jsapi;

import android.net.NetworkInfo;
import android.os.Build;

import com.callazo.debug.log.DpsLog;
import com.callazo.debug.log.DpsLogCategory;
import com.callazo.purchasing.PurchasingServiceFactory;
import com.callazo.signal.Signal;
import com.callazo.utils.DeviceUtils;
import com.callazo.utils.NetworkType;
import com.callazo.utils.NetworkUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class DeviceApi extends JsApiService {
	/**
	 * Null until the first onActivate; after that it holds the handler currently registered on the
	 * network signal.
	 */
	private Signal.Handler<NetworkInfo> _networkChangeHandler = null;

	PurchasingServiceFactory _purchasingServiceFactory;
	DeviceUtils _deviceUtils;
	NetworkUtils _networkUtils;

	@Inject
	DeviceApi(DeviceUtils deviceUtils, NetworkUtils networkUtils,PurchasingServiceFactory purchasingServiceFactory) {
		_deviceUtils = deviceUtils;
		_networkUtils = networkUtils;
		_purchasingServiceFactory = purchasingServiceFactory;
	}

	@Override
	public String getName() {
		return "deviceService";
	}

	@Override
	protected JSONObject getInitJson() {
		JSONObject root = null;
		try {
			root = new JSONObject();
			JSONObject update = new JSONObject();
			root.put("path", getName());
			update.put("deviceId", _deviceUtils.getDeviceId());
			update.put("os", "Android " + Build.VERSION.RELEASE);
			update.put("deviceName", _deviceUtils.getDeviceName());
			// True only when the factory returns a purchasing service; a null service reports
			// purchasing as off.
			update.put("isPurchasingEnabled", _purchasingServiceFactory.getPurchasingService() != null);
			update.put("isOnline", _networkUtils.isOnline());
			update.put("networkType", NetworkType.getNetworkType(_networkUtils.getNetworkInfo()).toString());

			// Sent under a second key with the same device id value.
			update.put("omnitureVisitorId", _deviceUtils.getDeviceId());
			root.put("update", update);
		} catch (JSONException e) {
			DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
			root = null;
		}

		return root;
	}

	/**
	 * Subscribes to network changes before returning the base result, in place of the handler of an
	 * earlier activation. Each change sends an update with no path.
	 */
	@Override
	public JSONObject onActivate() {
		_networkUtils.getNetworkChangedSignal().remove(_networkChangeHandler);
		_networkChangeHandler = new Signal.Handler<NetworkInfo>() {
			@Override
			public void onDispatch(NetworkInfo networkInfo) {
				JSONObject root = new JSONObject();
				JSONObject update = new JSONObject();
				// A null or disconnected NetworkInfo counts as offline, and networkType is then
				// reported as UNKNOWN instead of being derived from the info. For example, a
				// disconnected Wi-Fi info gives isOnline false with the UNKNOWN type.
				boolean isOnline = networkInfo != null && networkInfo.isConnected();
				try {
					update.put("networkType", isOnline ? NetworkType.getNetworkType(networkInfo).toString() : NetworkType.UNKNOWN.toString());
					update.put("isOnline", isOnline);
					root.put("update", update);
				} catch (JSONException e) {
					DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
				}
				sendUpdate(root);
			}
		};
		_networkUtils.getNetworkChangedSignal().add(_networkChangeHandler);
		return super.onActivate();
	}
}
