// Stand-in for the AMap navigation SDK (not served here): the model types in the callbacks'
// signatures. The stand-in engine fills only the route result and the coordinates.
package com.amap.api.navi.model

class NaviLatLng(val latitude: Double, val longitude: Double)

class AMapCalcRouteResult(val errorCode: Int, val errorDescription: String?)

class AMapNaviLocation
class NaviInfo
class AMapLaneInfo
class AMapModelCross
class AMapNaviCross
class AMapNaviCameraInfo
class AMapServiceAreaInfo
class AMapNaviTrafficFacilityInfo
class AimLessModeStat
class AimLessModeCongestionInfo
class AMapNaviRouteNotifyData
