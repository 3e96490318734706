/*
 * Builds the app-wide Dagger component when the process starts and injects the application into
 * it. It then sets up the shared Logger. getAppComponent hands that component to other code and
 * returns null until onCreate has run.
 */
package com.fenrorex.universal.app;

import android.app.Application;

import com.fenrorex.logger.Logger;
import com.fenrorex.universal.common.Constant;
import com.fenrorex.universal.dagger.component.AppComponent;
import com.fenrorex.universal.dagger.component.DaggerAppComponent;
import com.fenrorex.universal.dagger.module.AppModule;

public class FenrorexApplication extends Application {

    private AppComponent appComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
        appComponent.inject(this);

        initLogger();
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    private void initLogger() {
        // Reading this path is what first initializes Constant, which resolves the external
        // storage root once for the whole process.
        String loggerPath = Constant.PATH_LOGGER;
        Logger.init("fenrorex")
                .showThreadInfo(false)
                .methodCount(0)
                .showBorder(false)
                .writeLevel(4)
                .writePath(loggerPath);
    }
}
