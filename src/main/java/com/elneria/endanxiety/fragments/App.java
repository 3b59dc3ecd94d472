/*
 * Keeps a static reference to the running Application so code without a Context can reach the
 * application context and the private "HomeActivity" preferences file.
 */
package com.elneria.endanxiety.fragments;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class App extends Application {

    private static Application instance;

    /**
     * Throws NullPointerException if called before onCreate has set instance.
     */
    public static Context getContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static SharedPreferences getHomePreferences() {
        return getContext().getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
    }

}
