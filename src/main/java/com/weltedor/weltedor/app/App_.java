package com.weltedor.weltedor.app;

/**
 * The application class the manifest names.
 */
public final class App_ extends App {
}
