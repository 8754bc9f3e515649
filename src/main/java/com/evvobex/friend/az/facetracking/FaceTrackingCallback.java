package com.evvobex.friend.az.facetracking;

import com.jota.TaFace;

/**
 * 人脸识别回调接口
 */
public interface FaceTrackingCallback {
  /**
   * 检测到人脸后的回调处理函数
   *
   * @param face 检测到的人脸数据
   */
  public void onFaceTracking(TaFace face);
}
