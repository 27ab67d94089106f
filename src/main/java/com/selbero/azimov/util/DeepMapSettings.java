package com.selbero.azimov.util;

import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Settings;
import com.selbero.azimov.enums.MapMode;
import com.selbero.azimov.interfaces.InterfaceRegion;
import com.selbero.azimov.model.Database;
import com.selbero.azimov.model.DeepMapRegion;
import com.selbero.azimov.model.MapRegion;
import com.selbero.azimov.model.OnlyDeepMapRegion;
import com.selbero.azimov.model.Prefs;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this class read and provide access of deep map settings in downloaded configuration.
 */

public class DeepMapSettings {
    /**
     * Singleton parsed once from "CONFIG_deep_map". clearInstance() forces the next getInstance()
     * to re-read it. With no config, only enableUserTilt (true) and groundFloor (5) differ from
     * Java defaults, and the region list is empty.
     */
    private static final String TAG=DeepMapSettings.class.toString();
    private static DeepMapSettings sDeepMapSettings;
    private  static final Integer DEFAULT_DISTANCE=150;
    private static final String PREF_DEEP_MAP_VERSION = "pref_deep_map_version";


    private boolean enabled;//flag to indicate weather deep map features is enabled or not
    private boolean routingEnable;//flag to allow showing directions on deep map
    private boolean enableUserTilt = true;//flag to allow user to rotate deep map
    private List<InterfaceRegion> regionsList;//contains the list of region for deep map
    private int groundFloor=5;//Level of ground floor
    private int default3DRotationDegrees; //3D rotation of deep map in degrees.
    private int defaultOutScale;//the zoom scale the map outside the floorplan area
    private int defaultOutZoom;//s the zoom level of the map outside the floorplan area
    private int showRoomDistance;//the zoom level at which polygons will appear
    private int hideRoomDistance;//the zoom level at which polygons will hide again
    //map which has mapping for POI and show for ranges.
    private Map<Integer, Integer> typeVisibilityMap = new HashMap<>();
    //map which has mapping for Label like POI Name and range.
    private Map<Integer,Integer> labelVisibilityMap = new HashMap<>();
    private int startFloorLevel;
    private  boolean canSwitchToGmap;
    private boolean findMeEnabled;
    private int version;
    private int findMeTimeFrameSec;
    private int findMeTimeIntervalSec;
    private int locationRadius;

    /**
     * constructor this read from Setting Util for deepmaps config
     */
    private DeepMapSettings(){
        String configDeepMap=Settings.getString("CONFIG_deep_map", "");
        this.regionsList=new ArrayList<>();
        if (!TextUtils.isEmpty(configDeepMap)) {
            try {
                JSONObject deepMapConfigObj=new JSONObject(configDeepMap);
                // Only an explicit 1 enables the feature, and the deep map columns must also
                // exist.
                enabled= (deepMapConfigObj.optInt("enabled") == 1);
                enabled &= MapRegion.areDeepMapColumnsPresent(Controller.getInstance());
                routingEnable = (deepMapConfigObj.optInt("routingEnabled") == 1);
                // Once a config exists, a missing key gives 0. This turns tilt off despite the
                // field default of true.
                enableUserTilt = (deepMapConfigObj.optInt("enableUserTilt") == 1);
                // A missing key gives 0 here, not the field default of 5.
                groundFloor=deepMapConfigObj.optInt("groundFloor");
                startFloorLevel=deepMapConfigObj.optInt("startFloorLevel");
                // A negative start level falls back to the ground floor. A missing key gives 0.
                if(startFloorLevel<0){
                    //attempt to get start floor...
                    startFloorLevel=groundFloor;
                }
                default3DRotationDegrees=deepMapConfigObj.optInt("default3DRotationDegrees");
                defaultOutScale=deepMapConfigObj.optInt("defaultOutScale");
                defaultOutZoom=deepMapConfigObj.optInt("defaultOutZoom");
                JSONArray regions=deepMapConfigObj.optJSONArray("regions");
                //establish visibility range
                showRoomDistance = deepMapConfigObj.optInt("showRoomDistance_android", 1500);
                hideRoomDistance = deepMapConfigObj.optInt("hideRoomDistance_android", 2500);
                findMeEnabled =deepMapConfigObj.optInt("findMeEnabled", 0)==1;
                version = deepMapConfigObj.optInt("version");
                findMeTimeFrameSec = deepMapConfigObj.optInt("findMeTimeFrame",300);
                findMeTimeIntervalSec = deepMapConfigObj.optInt("findMeTimeInterval",10);
                locationRadius = deepMapConfigObj.optInt("locationRadius",5);


                JSONObject visibleTypes=deepMapConfigObj.optJSONObject("visibleTypes");
                if(visibleTypes!=null){
                    Iterator<String> iter=visibleTypes.keys();
                    while(iter.hasNext()){
                        String keyString=iter.next();
                        // Keys and values must be integer strings, e.g. {"6":"150"}. A non-numeric
                        // one throws NumberFormatException, which the JSONException catch does not
                        // handle.
                        int key=Integer.parseInt(keyString);
                        String valueString=visibleTypes.getString(keyString);
                        int range=Integer.parseInt(valueString);
                        this.typeVisibilityMap.put(key,range);
                    }
                }
                JSONObject visibilityLabel=deepMapConfigObj.optJSONObject("visibilityLabel");
                if(visibilityLabel!=null){
                    Iterator<String> iter=visibilityLabel.keys();
                    while(iter.hasNext()){
                        String keyString=iter.next();
                        int key=Integer.parseInt(keyString);
                        String valueString=visibilityLabel.getString(keyString);
                        int range=Integer.parseInt(valueString);
                        this.labelVisibilityMap.put(key,range);
                    }
                }
                // default visibility ranges keyed by POI type
                if(typeVisibilityMap.isEmpty()){
                    this.typeVisibilityMap.put(6,DEFAULT_DISTANCE);
                }
                if(labelVisibilityMap.isEmpty()){
                    this.labelVisibilityMap.put(0,DEFAULT_DISTANCE);
                    this.labelVisibilityMap.put(2, DEFAULT_DISTANCE);

                }
                // Switching is allowed only when a non-empty regions array is present.
                if(regions!=null && regions.length()>0){
                    canSwitchToGmap=true;
                }
                // A JSONException thrown earlier in this block skips this call, leaving the region
                // list empty.
                initRegionList(regions);
            }catch (JSONException e){
                Log.e(TAG,"DeepMapSettings",e);
            }
        }
    }

    public boolean isFindMeEnabled(){
        return findMeEnabled;
    }
    /**
     * method to initial region list
     * @param regions regions list
     */
    private void initRegionList(JSONArray regions) {
        // A missing regions array yields one OnlyDeepMapRegion with an empty name. An empty array
        // yields an empty list. Entries that fail to parse are skipped one by one.
        if(regions==null){
            regionsList.add(new OnlyDeepMapRegion(""));
        }else{
            for (int i=0;i<regions.length();i++){
                try {
                    JSONObject region= regions.getJSONObject(i);
                    InterfaceRegion deepMapRegion=new DeepMapRegion(region);
                    regionsList.add(deepMapRegion);
                } catch (JSONException e) {
                    Log.e(TAG,"region json exception",e);
                }

            }
        }
    }

    /**
     * static method to get DeepMapSettings instance
     * @return instance of DeepMapSettings
     */
    public static synchronized DeepMapSettings getInstance(){
        if(sDeepMapSettings==null){
            sDeepMapSettings=new DeepMapSettings();
        }
        return  sDeepMapSettings;
    }

    /**
     * static method to clear instance of DeepMapSettings
     */
    public static void clearInstance(){
        sDeepMapSettings=null;
    }


    /**
     * Clean deepmaps cache when new deepmaps version available
     */
    public void clearDeepMap(){

        // The stored version starts at -1, so the first run clears the cache even when the config
        // version is 0 or missing.
        int currentVersion=Prefs.getInstance().get(PREF_DEEP_MAP_VERSION, -1);
        if(version>currentVersion) {
            // The external cache is preferred. The internal cache is used when external storage is
            // unavailable.
            File cacheDir=Controller.getInstance().getExternalCacheDir();
            if(cacheDir==null){
                cacheDir= Controller.getInstance().getCacheDir();
            }

            if (cacheDir.exists()) {

                // Any cache entry whose name contains one of these substrings is deleted, whether
                // file or directory.
                for(File child:cacheDir.listFiles()) {
                    String name=child.getName();
                    if(name.contains("cache_")||name.contains("mapcore_")||name.contains("routing")){
                        FileUtil.delete(child);
                    }
                }
            }
            // The version is stored after clearing, so the same version is not cleared again.
            Prefs.getInstance().put(PREF_DEEP_MAP_VERSION, version);
            try {
                // Reflection avoids a compile-time dependency on the map view class. If that class
                // or method is absent, the failure is ignored and only the cache clearing takes
                // effect.
                Method getInstance = Class.forName("com.pritelor.deepmaps.MapView")
                        .getMethod("getInstance", MapMode.class);
                Object instance = getInstance.invoke(null,MapMode.deepMap);
                Method changeDbMethod = instance.getClass().getMethod("changeDb");
                changeDbMethod.invoke(instance);
            }catch (NoSuchMethodException|ClassNotFoundException|InvocationTargetException|IllegalAccessException e){

            }

        }
    }


    /**
     * get 3D rotation of deep map in degrees
     * @return degrees value
     */
    public int getDefaultTilt(){
        return default3DRotationDegrees;
    }

    /**
     * get default out scale
     * @return value this is the zoom scale the map outside the floorplan area
     */
    public int getDefaultOutScale(){
        return defaultOutScale;
    }

    /**
     * get default out zoom
     * @return value This is the zoom level of the map outside the floorplan area
     */
    public int getDefaultOutZoom(){
        return defaultOutZoom;
    }

    /**
     *  is user allowed to rotate deep map
     * @return return true if user is allowed to rotate map otherwise return false
     */
    public boolean isEnableUserTilt(){
        return enableUserTilt;
    }

    /**
     * is deep map enabled in downloaded config
     * @return true is deep map is enabled in downloaded config
     */
    public boolean isEnabled(){
        // The geo_mapping table is checked on every call, on top of the flag parsed at
        // construction.
        return enabled && SqliteDB.tableExists(Database.getDB(), "geo_mapping");
    }

    /**
     * get groundFloor
     * @return return groundFloor
     */
    public int getGroundFloor() {
        return groundFloor;
    }



    /**
     * get showRoomDistance
     * @return return showRoomDistance int
     */
    public int getShowRoomDistance(){
        return showRoomDistance;
    }

    /**
     * get hideRoomDistance
     * @return hideRoomDistance int
     */
    public int getHideRoomDistance(){
        return hideRoomDistance;
    }

    /**
     * is deep route allow in downloaded config
     * @return true if routingEnabled flag is set in downloaded config otherwise false
     */
    public boolean isRoutingEnable() {
        return routingEnable;
    }

    /**
     * get startFloorLevel this is floor level on which map start it value from downloaded config
     * @return return startFloorLevel int
     */
    public int getStartFloorLevel() {
        return startFloorLevel;
    }

    /**
     * return true when downloaded deep map config has at least one region
     * @return true when downloaded deep map config has at least one region otherwise return false
     */
    public boolean canSwitchToGmap() {
        return canSwitchToGmap;
    }


    /**
     * get regions list of deep map
     * @return list of InterfaceRegion
     */
    public List<InterfaceRegion> getRegionsList() {
        // The live list is returned, so changes made by callers affect the singleton.
        return regionsList;
    }

    /**
     * get labelVisibilityMap in which key contains category id and value contains range
     * @return map which contains category id and range
     */
    public Map<Integer, Integer> getLabelVisibilityMap() {
        return labelVisibilityMap;
    }

    /**
     *  get typeVisibilityMap in which key contains category id and value contains range
     * @return map which contains category id and range
     */
    public Map<Integer, Integer> getTypeVisibilityMap() {
        return typeVisibilityMap;
    }

    /**
     * get find me time frame in seconds
     * @return time in seconds
     */
    public int getFindMeTimeFrameSec() {
        return findMeTimeFrameSec;
    }

    /**
     * get find me time frame interval time in seconds
     * @return time in seconds
     */
    public int getFindMeTimeIntervalSec() {
        return findMeTimeIntervalSec;
    }

    public int getLocationRadius(){
        return locationRadius;
    }

}
