/*
 * Stand-in for the Baidu map SDK's MapPoi, a labelled point of the base map. The stand-in map has
 * no base map, so none is ever passed.
 */
package com.baidu.mapapi.map;

public class MapPoi {
}
