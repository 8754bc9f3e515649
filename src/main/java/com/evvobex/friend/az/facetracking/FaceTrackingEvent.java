/*
 * Carries one named React Native event for a view tag, with an optional map payload, and hands it
 * to the JavaScript side through the event emitter when the dispatcher runs it.
 */
package com.evvobex.friend.az.facetracking;

import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.Event;
import com.facebook.react.uimanager.events.RCTEventEmitter;

public class FaceTrackingEvent extends Event<FaceTrackingEvent> {


    private String eventName = null;
    private WritableMap event = null;

    /**
     * Used for events with no data, such as onFaceRemoved; the payload then stays null.
     */
    protected FaceTrackingEvent(int viewTag, String eventName) {
        super(viewTag);
        this.eventName = eventName;
    }

    protected FaceTrackingEvent(int viewTag, String eventName, WritableMap event) {
        super(viewTag);
        this.eventName = eventName;
        this.event = event;
    }

    @Override
    public String getEventName() {
        return eventName;
    }

    @Override
    public void dispatch(RCTEventEmitter rctEventEmitter) {
        rctEventEmitter.receiveEvent(getViewTag(), getEventName(), event);
    }
}
