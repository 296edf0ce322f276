/*
 * Stand-in for the Baidu map SDK's MKSuggestionInfo (one search suggestion). The app never
 * searches for one, so it has no members.
 */
package com.baidu.mapapi.search;

public class MKSuggestionInfo {
}
