package com.weltedor.weltedor.app;

/**
 * The application class the manifest names; it keeps its instance for the injected singletons.
 */
public final class App_ extends App {

    private static App INSTANCE_;

    public static App getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        super.onCreate();
    }
}
