/*
 * Parses the position service's reply into ordered floors of third-party placements: fromJson
 * walks floorPositions and builds one immutable FloorPosition per entry, in the reply's order.
 */
package com.teltalor.sdk.datasource.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** 代码位的广告位信息：按层排列的第三方联盟广告位。 */
public class PositionData {
    /**
     * getFloorPositions returns this list live, so a caller's changes show up here.
     */
    private final List<FloorPosition> floorPositions = new ArrayList<>();

    public List<FloorPosition> getFloorPositions() {
        return floorPositions;
    }

    /** 解析广告位服务的应答：{"floorPositions":[{"network":"gdt","thirdPositionId":"…","ecpm":0}]}。 */
    public static PositionData fromJson(String json) throws JSONException {
        PositionData data = new PositionData();
        // A missing floorPositions array or a reply that is not JSON throws JSONException rather
        // than giving an empty result.
        JSONArray floors = new JSONObject(json).getJSONArray("floorPositions");
        for (int i = 0; i < floors.length(); i++) {
            JSONObject floor = floors.getJSONObject(i);
            // network is required and throws when absent, while a missing thirdPositionId becomes
            // null and a missing ecpm becomes 0, so {"network":"x"} gives a floor with a null id
            // and a price of 0.
            data.floorPositions.add(new FloorPosition(floor.getString("network"),
                    floor.optString("thirdPositionId", null), floor.optInt("ecpm")));
        }
        return data;
    }

    /** 一层广告位：联盟（gdt、ks）、其广告位 id 与价格（eCPM，分）。 */
    public static class FloorPosition {
        private final String network;
        private final String thirdPositionId;
        private final int ecpm;

        public FloorPosition(String network, String thirdPositionId, int ecpm) {
            this.network = network;
            this.thirdPositionId = thirdPositionId;
            this.ecpm = ecpm;
        }

        public int getEcpm() {
            return ecpm;
        }

        public String getNetwork() {
            return network;
        }

        public String getThirdPositionId() {
            return thirdPositionId;
        }
    }
}
