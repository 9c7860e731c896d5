/*
 * Base type that only carries a package-visible app reference for subclasses to fill.
 */
package com.weltedor.weltedor.push.sound;

import com.weltedor.weltedor.app.App;

public class AppHolder {
    App app;
}
