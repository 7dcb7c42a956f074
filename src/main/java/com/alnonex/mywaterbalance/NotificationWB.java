/*
 * Plain holder pairing a notification image resource id with a time value.
 */
package com.alnonex.mywaterbalance;

public class NotificationWB {

    int imageId;
    double time;

    NotificationWB(int imageId, double time) {

        this.imageId = imageId;
        this.time = time;

    }

}
