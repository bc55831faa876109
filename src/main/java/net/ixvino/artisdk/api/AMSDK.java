package net.ixvino.artisdk.api;

import net.ixvino.artisdk.impl.ArtiSdkImpl;

/**
 * Hands out the SDK. Each call gives a new instance; the app keeps the one it uses.
 */
public class AMSDK {

    public static AMSDKAPI getVideoAdvAPI() {
        return new ArtiSdkImpl();
    }
}
