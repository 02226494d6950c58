/*
 * Declares a contract for looking up device identifiers, where each of the eight getters takes an
 * Android Context and returns a String. Default is a singleton whose getters all ignore the
 * context and return an empty string. Delegating wraps another ISwanDeviceInfo and forwards every
 * call unchanged, so a subclass can fix its backing implementation once at construction and still
 * override single getters.
 */
package com.baidu.swan.device.info.ioc;

import android.content.Context;

public interface ISwanDeviceInfo {
    String getAndroidId(Context context);

    String getBssid(Context context);

    String getDeviceId(Context context);

    String getIccid(Context context);

    String getImei(Context context);

    String getImsi(Context context);

    String getMeid(Context context);

    String getOAID(Context context);

    /**
     * Every getter returns the same empty string whatever context it gets, so callers get a
     * non-null value and never an exception from this class.
     */
    public final class Default implements ISwanDeviceInfo {

        /**
         * Shared stateless instance; nothing in it changes, so one copy serves every caller.
         */
        public static final Default INSTANCE = new Default();

        @Override
        public String getAndroidId(Context context) {
            return "";
        }

        @Override
        public String getBssid(Context context) {
            return "";
        }

        @Override
        public String getDeviceId(Context context) {
            return "";
        }

        @Override
        public String getIccid(Context context) {
            return "";
        }

        @Override
        public String getImei(Context context) {
            return "";
        }

        @Override
        public String getImsi(Context context) {
            return "";
        }

        @Override
        public String getMeid(Context context) {
            return "";
        }

        @Override
        public String getOAID(Context context) {
            return "";
        }
    }

    /**
     * Each getter passes the context straight to the wrapped object and returns its result; a null
     * delegation makes every getter throw NullPointerException, because the constructor does not
     * check it.
     */
    public class Delegating implements ISwanDeviceInfo {

        /**
         * Set once in the constructor and never reassigned, so the target of forwarding is fixed
         * for the object's life.
         */
        public final ISwanDeviceInfo delegation;

        public Delegating(ISwanDeviceInfo delegation) {
            this.delegation = delegation;
        }

        public final ISwanDeviceInfo getDelegation() {
            return this.delegation;
        }

        @Override
        public String getAndroidId(Context context) {
            return this.delegation.getAndroidId(context);
        }

        @Override
        public String getBssid(Context context) {
            return this.delegation.getBssid(context);
        }

        @Override
        public String getDeviceId(Context context) {
            return this.delegation.getDeviceId(context);
        }

        @Override
        public String getIccid(Context context) {
            return this.delegation.getIccid(context);
        }

        @Override
        public String getImei(Context context) {
            return this.delegation.getImei(context);
        }

        @Override
        public String getImsi(Context context) {
            return this.delegation.getImsi(context);
        }

        @Override
        public String getMeid(Context context) {
            return this.delegation.getMeid(context);
        }

        @Override
        public String getOAID(Context context) {
            return this.delegation.getOAID(context);
        }
    }
}
