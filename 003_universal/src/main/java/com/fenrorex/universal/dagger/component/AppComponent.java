/*
 * Declares injection into an Application and accessors for Application and Context.
 */
package com.fenrorex.universal.dagger.component;

import android.app.Application;
import android.content.Context;

public interface AppComponent {

    void inject(Application application);

    Application application();

    Context context();
}
