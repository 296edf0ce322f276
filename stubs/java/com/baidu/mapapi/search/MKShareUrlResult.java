/*
 * Stand-in for the Baidu map SDK's MKShareUrlResult (a short URL to share). The app never searches
 * for one, so it has no members.
 */
package com.baidu.mapapi.search;

public class MKShareUrlResult {
}
