package net.ixvino.artisdk.impl.ad;

import net.ixvino.artisdk.api.AMEventType;

/**
 * How AdViewManager reports plugin events and the init result to the SDK.
 */
public interface AdViewListener {
    void onEvent(AMEventType type, Object extras);

    void onInitResult(boolean success);
}
