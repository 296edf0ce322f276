/*
 * Stand-in for the Baidu map SDK's MKSuggestionResult (a list of search suggestions). The app
 * never searches for one, so it has no members.
 */
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}
