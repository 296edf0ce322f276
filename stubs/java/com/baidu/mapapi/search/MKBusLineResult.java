/*
 * Stand-in for the Baidu map SDK's MKBusLineResult (a bus line). The app never searches for one,
 * so it has no members.
 */
package com.baidu.mapapi.search;

public class MKBusLineResult {
}
