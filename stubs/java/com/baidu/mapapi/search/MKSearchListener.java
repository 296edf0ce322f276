/*
 * Stand-in for the Baidu map SDK's MKSearchListener, with the callbacks the app implements. The
 * stand-in MKSearch calls onGetPoiResult and onGetAddrResult.
 */
package com.baidu.mapapi.search;

public interface MKSearchListener {
	void onGetPoiResult(MKPoiResult result, int type, int iError);

	void onGetPoiDetailSearchResult(int type, int iError);

	void onGetAddrResult(MKAddrInfo result, int iError);

	void onGetSuggestionResult(MKSuggestionResult result, int iError);

	void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError);

	void onGetTransitRouteResult(MKTransitRouteResult result, int iError);

	void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError);

	void onGetBusDetailResult(MKBusLineResult result, int iError);

	void onGetShareUrlResult(MKShareUrlResult result, int type, int iError);
}
