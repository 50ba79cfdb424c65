package com.zenrimex.cyvabex.bean.http;

import java.util.List;

/**
 * The reply of the Places "queryautocomplete" request: the predicted places with their ids.
 */
public class GooglePlaceIdEntity {

    private List<PredictionsBean> predictions;

    public List<PredictionsBean> getPredictions() {
        return predictions;
    }

    public static class PredictionsBean {
        private String place_id;

        public String getPlace_id() {
            return place_id;
        }
    }
}
