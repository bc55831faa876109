// Stand-in for the Cast SDK's com.google.android.gms.cast.framework.OptionsProvider: the class the
// manifest names, which CastContext asks for the CastOptions.
package com.google.android.gms.cast.framework;

import android.content.Context;

import java.util.List;

public interface OptionsProvider {
    CastOptions getCastOptions(Context context);

    List<SessionProvider> getAdditionalSessionProviders(Context context);
}
