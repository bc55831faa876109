// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.SessionProvider: named in
// OptionsProvider only; the stand-in offers no extra providers.
package com.google.android.gms.cast.framework;

public abstract class SessionProvider {
}
