/*
 * Stand-in for the Baidu map SDK's MKDrivingRouteResult (a driving route). The app never searches
 * for one, so it has no members.
 */
package com.baidu.mapapi.search;

public class MKDrivingRouteResult {
}
