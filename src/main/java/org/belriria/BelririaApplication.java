package org.belriria;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import org.belriria.pages.MainActivity;
import org.belriria.utils.MyExceptionHandler;

public class BelririaApplication extends MultiDexApplication
{
    private static int id = 1;
    	
	@Override
	public void onCreate()
	{
		super.onCreate();

		_isConnectionUnsafe = false;
		// These statics hold only after onCreate runs. The business flag is true only for the
		// "org.belriria.enterprise" package.
		_isBusinessVersion=getPackageName().equals("org.belriria.enterprise");
		applicationContext=this;
		Thread.setDefaultUncaughtExceptionHandler(new MyExceptionHandler(this, MainActivity.class));
	}
	
	public static volatile Context applicationContext;
	public static volatile boolean _isConnectionUnsafe;
	public static volatile boolean _isBusinessVersion;
	
}
