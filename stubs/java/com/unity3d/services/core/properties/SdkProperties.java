// Stand-in for Unity Ads' SdkProperties: the SDK's initialization state.
package com.unity3d.services.core.properties;

public class SdkProperties {

    public enum InitializationState { NOT_STARTED, INITIALIZING, INITIALIZED_SUCCESSFULLY, INITIALIZED_FAILED }

    private static InitializationState state = InitializationState.NOT_STARTED;

    public static InitializationState getCurrentInitializationState() {
        return state;
    }

    public static void setInitializeState(InitializationState initializationState) {
        state = initializationState;
    }
}
