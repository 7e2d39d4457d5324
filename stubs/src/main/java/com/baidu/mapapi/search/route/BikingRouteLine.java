// Stand-in for the Baidu Map SDK biking route line (not served here): steps, distance (m), duration (s).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class BikingRouteLine {

    private final List<BikingStep> steps;
    private final int distance;
    private final int duration;

    BikingRouteLine(List<BikingStep> steps, int distance, int duration) {
        this.steps = steps;
        this.distance = distance;
        this.duration = duration;
    }

    public List<BikingStep> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public static class BikingStep {
        private final String entranceInstructions;
        private final List<LatLng> wayPoints;

        BikingStep(String entranceInstructions, List<LatLng> wayPoints) {
            this.entranceInstructions = entranceInstructions;
            this.wayPoints = wayPoints;
        }

        public String getEntranceInstructions() {
            return entranceInstructions;
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
