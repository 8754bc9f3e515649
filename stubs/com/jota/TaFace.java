package com.jota;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the face tracker's face (a device library, not served): head angles, head
 * position and blend shape weights by name.
 */
public class TaFace {
    public float pitch;
    public float yaw;
    public float roll;
    public float headX;
    public float headY;
    public float headZ;
    public Map<String, Float> blendShapes = new LinkedHashMap<>();
}
