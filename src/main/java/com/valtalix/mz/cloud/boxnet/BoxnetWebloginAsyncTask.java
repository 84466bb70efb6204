package com.valtalix.mz.cloud.boxnet;

/** Box's web sign-in: Settings ends a waiting one by setting sLoginComplete. */
public class BoxnetWebloginAsyncTask {
    public static boolean sLoginComplete;
}
