/*
 * Process-wide setup runs when the app starts. It builds the dependency graph, injects into the
 * Application and keeps the application Context in a static field. It then points the logger at
 * the cache log directory from Constant.
 */
package com.fenrorex.universal.app;

import android.app.Application;
import android.content.Context;

import com.fenrorex.logger.Logger;
import com.fenrorex.universal.common.Constant;
import com.fenrorex.universal.dagger.component.AppComponent;
import com.fenrorex.universal.dagger.component.DaggerAppComponent;
import com.fenrorex.universal.dagger.module.AppModule;

public class FenrorexApplication extends Application {
  private AppComponent appComponent;
  /**
   * This is null until onCreate runs, so getFenrorexContext returns null if called before that.
   */
  private static Context fenrorexContext;

  @Override
  public void onCreate() {
    super.onCreate();
    appComponent = DaggerAppComponent.builder().appModule(new AppModule(this)).build();
    // The graph is built before inject, so injected fields are ready before the Context is stored
    // and logging starts.
    appComponent.inject(this);
    fenrorexContext = getApplicationContext();
    initLogger();
  }

  public AppComponent getAppComponent() {
    return appComponent;
  }

  public static Context getFenrorexContext() {
    return fenrorexContext;
  }

  /**
   * Log files go to Constant.PATH_LOGGER, which is fixed when Constant first initializes.
   */
  private void initLogger() {
    String path = Constant.PATH_LOGGER;
    Logger.init("universal").showThreadInfo(false).methodCount(0).showBorder(false)
        .writeLevel(4).writePath(path);
  }
}
