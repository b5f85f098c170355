/*
 * Lets the user pick an address on a Baidu map, or only view one. initBaiduMap reads a latitude
 * extra: 0 or absent starts the location client with a half-height map and a POI list, and any
 * other value shows a full-screen map at that point. Each location fix fills mGetPoi and installs
 * a map-status listener, so every finished pan reverse-geocodes the new centre and refills up to
 * 10 nearby POIs. Tapping a POI or returning from SearchActivity moves the map and updates
 * mGetPoi. send returns mGetPoi's latitude, longitude and address as the activity result.
 */
package com.belmetor.c.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.salesuite.saf.inject.Injector;
import cn.salesuite.saf.inject.annotation.InjectView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.belmetor.c.R;
import com.belmetor.c.adapter.PoiAdapter;
import com.belmetor.c.bean.GetPOI;
import com.belmetor.c.utility.DeviceUtils;
import com.belmetor.c.utility.StringUtility;
import com.belmetor.c.utility.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 该地图适用于选择地址，不能用于正常定位，有用的是location中的信息
 * 定位
 */
public class BaiduMapActivity extends BaseActivity implements AbsListView.OnScrollListener,View.OnClickListener,AdapterView.OnItemClickListener{
	/**
	 * Static handle to the live instance. It is set in onCreate and cleared in onDestroy.
	 */
	public static BaiduMapActivity mContext = null;
	@InjectView(id = R.id.bmapView)
	MapView mMapView;
	private BaiduMap mBaiduMap;
	private static final String TAG = "BaiduMapActivity";
	private LocationClient mLocClient;
	/**
	 * The address that send returns. Each location fix, reverse-geocode result and POI tap writes
	 * it, so the latest of these wins.
	 */
	private GetPOI mGetPoi;
	/**
	 * 当前定位模式
	 */
	private MyLocationConfiguration.LocationMode mCurrentMode;
	/**
	 * 当前经纬度
	 */
	private LatLng mCurrentLatlng;
	/**
	 * Updates the map and mGetPoi on every fix delivered by mLocClient.
	 */
	private MyLocationListenner myListener = new MyLocationListenner();
	private PoiAdapter mAdapter;
	@InjectView(id = R.id.poi_list)
	ListView mPoiListView;
	public NotifyLister mNotifyer = null;
	@InjectView(id = R.id.locate)
	ImageView locate_iv;
	@InjectView(id = R.id.back)
	ImageView image_back;
	@InjectView(id = R.id.marker)
	ImageView marker;
	@InjectView(id = R.id.send)
	TextView send;
	@InjectView(id = R.id.search_rl)
	RelativeLayout search_rl;
	@InjectView(id = R.id.map_fr)
	RelativeLayout mMapViewContainer;
	private String mCity;
	/**
	 * 定位时显示的等待对话框
	 */
	private ProgressDialog progressDialog;
	//设置是否第一次定位
	private boolean isFirstLoc = true;
	/**
	 * Rebuilt by each reverse-geocode result. onItemClick indexes it by list position, which
	 * matches the adapter's order.
	 */
	private ArrayList<GetPOI> mPoiList = null;
	//搜索地址页面的请求码
	private static final int CODE_FOR_SEARCH = 1;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		// Fills the @InjectView fields. The listener calls below need those fields non-null, so
		// this call must follow setContentView.
		Injector.injectInto(this);
		mGetPoi = new GetPOI();
		mContext = this;
		mPoiListView.setOnItemClickListener(this);
		search_rl.setOnClickListener(this);
		image_back.setOnClickListener(this);
		send.setOnClickListener(this);
		// Both checks only warn. A missing SIM shows a toast, and closed GPS calls
		// DeviceUtils.openGPS, but setup continues either way.
		if(!DeviceUtils.isSIMEnable(this)){
			showToast(getString(R.string.no_sim_tip));
		}
		if(!DeviceUtils.isGPSOpen(this)){
			DeviceUtils.openGPS(this);
		}
		initBaiduMap();
	}
	
	private void initBaiduMap(){
		Intent intent = getIntent();
		// 0 is both the default for a missing extra and the trigger for live locating, so a caller
		// that passes latitude exactly 0 also gets the picker mode.
		double latitude = intent.getDoubleExtra("latitude", 0);
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mMapView.showZoomControls(false);
		mBaiduMap = mMapView.getMap();
		// Zoom 16 is applied before the branch, so both modes start at the same scale.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(16.0f);
		mBaiduMap.setMapStatus(msu);
		mBaiduMap.setMyLocationEnabled(true);
		mMapView.setLongClickable(true);
		if(latitude == 0){
			showMapWithLocationClient();
		}else{
			double longtitude =  intent.getDoubleExtra("longitude", 0);
			String address = intent.getStringExtra("address");
			LatLng p = new LatLng(latitude, longtitude);
			// The map on screen starts at the given point.
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(p));
			showMap(latitude, longtitude, address);
		}
	}
	/**
	 * 根据经纬度显示地图
	 * @param latitude
	 * @param longtitude
	 */
	private void showMap(double latitude,double longtitude,String address){
		// View-only mode. The search bar, send button, POI list and locate button are hidden, and
		// the map container is stretched to fill its parent.
		search_rl.setVisibility(View.GONE);
		send.setVisibility(View.INVISIBLE);
		mPoiListView.setVisibility(View.GONE);
		locate_iv.setVisibility(View.INVISIBLE);
		ViewGroup.LayoutParams layoutParams;
		layoutParams = mMapViewContainer.getLayoutParams();
		layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
		layoutParams.height=ViewGroup.LayoutParams.MATCH_PARENT;
		mMapViewContainer.setLayoutParams(layoutParams);
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true,
				BitmapDescriptorFactory.fromResource(R.drawable.icon_marka)));
		locateTo(latitude, longtitude);
	}
	
	/**
	 * Draws the my-location marker at the point and animates the map centre there.
	 */
	private void locateTo(double latitude,double longtitude){
		MyLocationData locData = new MyLocationData.Builder()
		.accuracy(40)
		.accuracy(100)
		.latitude(latitude)
		.longitude(longtitude).build();
		mBaiduMap.setMyLocationData(locData);
		LatLng ll = new LatLng(latitude,longtitude);
		MapStatusUpdate u = MapStatusUpdateFactory
		.newLatLng(ll);
		mBaiduMap.animateMapStatus(u);
	}
	/**
	 * 没有经纬度信息时进行定位
	 */
	private void showMapWithLocationClient() {
		search_rl.setVisibility(View.VISIBLE);
		locate_iv.setOnClickListener(this);
		mPoiListView.setOnScrollListener(this);
		mPoiListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeigh = dm.heightPixels;
		ViewGroup.LayoutParams layoutParams;
		layoutParams = mMapViewContainer.getLayoutParams();
		layoutParams.width=ViewGroup.LayoutParams.MATCH_PARENT;
		// The map takes half the screen height, so 1920 px gives 960 px, and the POI list gets the
		// rest.
		layoutParams.height=screenHeigh/2;
		mMapViewContainer.setLayoutParams(layoutParams);
		
		
		String message = getResources().getString(R.string.Making_sure_your_location);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(message);
		// Cancelling the spinner also closes the activity, so the picker is never usable before a
		// first fix.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

			@Override
			public void onCancel(DialogInterface arg0) {
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
				finish();
			}

		});
		progressDialog.show();
		// A null icon leaves the map to draw its default my-location marker.
		mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true,
				null));
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// Asks for high-accuracy fixes in gcj02 coordinates, with address text and a location
		// description, repeated every 30000 ms.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setAddrType("all");
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setIgnoreKillProcess(true);// 设置在stop的时候不杀死定位进程
		option.setOpenGps(true);// 设置使用gps
		option.setCoorType("gcj02");// 设置返回的定位结果坐标系
		option.setIsNeedLocationDescribe(true);// 设置需要地址描述
		option.setPriority(2);// 设置定位优先级
		option.setProdName(this.getString(R.string.gaoding));// 设置产品线名称
		option.setScanSpan(30000);
		option.setAddrType("all");
		mLocClient.setLocOption(option);
		mLocClient.start();
	}
	

	public class NotifyLister extends BDNotifyListener {
		public void onNotify(BDLocation mlocation, float distance) {
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// A null fix is dropped, leaving the spinner up and the send button as it was.
			if (location == null)
				return;
			send.setEnabled(true);
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			marker.setVisibility(View.VISIBLE);
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mCurrentLatlng = new LatLng(location.getLatitude(),location.getLongitude());
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix pans the map. Later fixes every 30 s move the marker but keep
			// whatever centre the user has dragged to.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
			// Uses the full address string when address data is present, and otherwise the
			// location description.
			if(location.getAddress()!=null){
				mGetPoi.setAddress(location.getAddrStr());
			}else{
				mGetPoi.setAddress(location.getLocationDescribe());
			}
			mCity = location.getCity();
			mGetPoi.setLatitude(location.getLatitude());
			mGetPoi.setLongitude(location.getLongitude());
			// Set again on each fix, replacing the earlier listener. Each finished pan or zoom
			// reverse-geocodes the new map centre.
			mBaiduMap
					.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
						public void onMapStatusChangeStart(MapStatus status) {
						}

						public void onMapStatusChangeFinish(MapStatus status) {
							LatLng ll = status.target;
							double my_lat = ll.latitude;
							double my_lng = ll.longitude;
							LatLng latlng = new LatLng(ll.latitude,ll.longitude);
							reverseGeoCode(latlng);
							Log.d("map change", "sts ch fs:" + my_lat + ","+ my_lng);
						}

						public void onMapStatusChange(MapStatus status) {
						}
					});
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	@Override
	protected void onPause() {
		// The MapView is paused here and resumed in onResume together with the activity, alongside
		// the analytics page tracking.
		mMapView.onPause();
		MobclickAgent.onPageEnd("BaiduMapActivity");
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		mMapView.onResume();
		MobclickAgent.onPageStart("BaiduMapActivity");
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		// 退出时停止定位
		if (mLocClient != null)
			mLocClient.stop();
		// 销毁地图
		mMapView.onDestroy();
		// Clears the static handle so it no longer points at the destroyed activity.
		mContext = null;
		super.onDestroy();
	}
	private void reverseGeoCode(LatLng latLng) {
		// Each call makes its own GeoCoder, so several quick pans can have requests in flight at
		// once. Each answer overwrites mGetPoi and the POI list when it arrives.
		final GeoCoder geoCoder = GeoCoder.newInstance();
		OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// One search per geocoder: it is released once its answer is in.
				geoCoder.destroy();
				// A result without a POI list leaves mGetPoi and the list unchanged.
				if (result == null || result.getPoiList() == null) {
					return;
				}
				mGetPoi.setAddress(result.getAddress());
				mGetPoi.setLatitude(result.getLocation().latitude);
				mGetPoi.setLongitude(result.getLocation().longitude);

				// 获取周边POI信息
				mPoiList = new ArrayList<GetPOI>();
				int length = result.getPoiList().size();
				// Capped at 10 entries: with 25 POIs, items 0 to 9 are kept.
				if (length > 10) {
					length = 10;
				}
				for (int i = 0; i < length; i++) {
					PoiInfo poiinfo = result.getPoiList().get(i);
					GetPOI poi = new GetPOI();
					poi.setName(poiinfo.name);
					poi.setAddress(poiinfo.address);
					poi.setLatitude(poiinfo.location.latitude);
					poi.setLongitude(poiinfo.location.longitude);
					mPoiList.add(poi);
				}
				if (mPoiList != null && mPoiList.size() > 0) {
					// The adapter is created on the first non-empty result and reused afterwards
					// through refreshPoiList. An empty result keeps the old list on screen.
					if(mAdapter == null){
						mAdapter = new PoiAdapter(BaiduMapActivity.this,mPoiList);
						mPoiListView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}else{
						mAdapter.refreshPoiList(mPoiList);
					}
					
				}

			}

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
					return;
				}

			}
		};
		geoCoder.setOnGetGeoCodeResultListener(listener);
		geoCoder.reverseGeoCode(
				new ReverseGeoCodeOption().location(latLng));
	}
	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int positon, long arg3) {
		// mGetPoi becomes the tapped list entry itself. Its fields are then set from that same
		// entry, and the map recentres on it.
		if (mGetPoi != null && mPoiList != null) {
			mGetPoi=mPoiList.get(positon);
			setGetPoi(mPoiList.get(positon).getAddress(),mPoiList.get(positon).getLatitude(),mPoiList.get(positon).getLongitude());
			addOverlay(new LatLng(mPoiList.get(positon).getLatitude(), mPoiList.get(positon).getLongitude()));
		}
	}
	/**
	 * 重新设置显示在地图上的点
	 * @param cenpt
	 */
	private void addOverlay(LatLng cenpt) {
		// 定义地图状态
		MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(16f)
				.build();
		// 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newMapStatus(mMapStatus);
		// 改变地图状态
		mBaiduMap.setMapStatus(mMapStatusUpdate);
	}
	/*设置要发送的地址*/
	private void setGetPoi(String address,double lat,double lng){
		mGetPoi.setAddress(address);
		mGetPoi.setLatitude(lat);
		mGetPoi.setLongitude(lng);
	}
	
	/**
	 * 接受搜索地址时返回的经纬度信息，重新定位
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only a search result that carries data is used. The returned point is centred and
		// reverse-geocoded, so mGetPoi and the POI list follow it. A missing coordinate reads as
		// 0.
		if(requestCode == CODE_FOR_SEARCH && intent != null){
			double latitude = intent.getDoubleExtra("latitude", 0);
			double longitude = intent.getDoubleExtra("longitude", 0);
			LatLng latlng = new LatLng(latitude,longitude);
			addOverlay(latlng);
			reverseGeoCode(latlng);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.locate:
			// Recentres on the last fix stored by the location listener.
			addOverlay(mCurrentLatlng);
			break;
		case R.id.back:
			this.finish();
			break;
		case R.id.search_rl:
			Intent intent = new Intent(this,SearchActivity.class);
			// The city of the last fix limits the search page to that city.
			intent.putExtra("city", mCity);
			startActivityForResult(intent,CODE_FOR_SEARCH);
			overridePendingTransition(R.anim.activity_alpha_in, R.anim.activity_alpha_out);
			break;
		case R.id.send:
			// Fast repeat taps are ignored, and a missing network shows a toast. The result is
			// returned only when mGetPoi has a non-empty address.
			if(Utils.isFastDoubleClick()){
				return;
			}
			if(!checkNetwork()){
				showToast(getString(R.string.no_net));
				return;
				}
			if(mGetPoi!=null&&!StringUtility.isNullOrEmpty(mGetPoi.getAddress())){
				// The launching intent is reused as the result, so any extras it arrived with
				// travel back along with the three written here.
				Intent result = this.getIntent();
				result.putExtra("latitude",mGetPoi.getLatitude());
				result.putExtra("longitude", mGetPoi.getLongitude());
				result.putExtra("address", mGetPoi.getAddress());
				setResult(RESULT_OK,result);
				this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
}
