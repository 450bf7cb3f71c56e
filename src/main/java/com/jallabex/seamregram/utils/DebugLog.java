/*
 * Writes Android info and error log entries whose tag names the calling class, method and line,
 * read from the current thread's stack trace; the DEBUG_I and DEBUG_E constants switch each level
 * on or off.
 */
package com.jallabex.seamregram.utils;

import android.util.Log;

public class DebugLog { //아래 기능을 갖는 함수로 구성됨
	public static final boolean DEBUG = false;
	public static final boolean DEBUG_I = true;  //Log.i 출력
	public static final boolean DEBUG_E = true;  //Log.e 출력
	
	public static void log( String msg )
	{//아무 기능도 하지않음. 빈깡통
	}
	
	// 호출한 클래스, 메쏘드, 라인번호를 태그로 기록
	public static void ilog( String msg )
	{
		if( DEBUG_I )
		{
			final String className = Thread.currentThread().getStackTrace()[3].getClassName();
			
			if( DEBUG_I )
				Log.i(  className.substring(className.lastIndexOf(".")+1) + "." + Thread.currentThread().getStackTrace()[3].getMethodName() + "():" + Thread.currentThread().getStackTrace()[3].getLineNumber()
									,             msg               );
		}
	}
	
	public static void elog( String msg )
	{
		if( DEBUG_E )
		{
			final String className = Thread.currentThread().getStackTrace()[3].getClassName();
			
			if( DEBUG_E )
				Log.e(  className.substring(className.lastIndexOf(".")+1) + "." + Thread.currentThread().getStackTrace()[3].getMethodName() + "():" + Thread.currentThread().getStackTrace()[3].getLineNumber()
									,             msg               );
		
		}
	}
	
}
