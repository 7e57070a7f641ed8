/*
 * Stores and reads single typed values in one private preferences file reached through
 * MyApplication.getAppInstance(), which must be set before any call. putPreference picks the typed
 * putter from the runtime class of the value. getPreference picks the getter from the type of the
 * default, so the caller states the expected type through that default. EditorApplyCompat performs
 * a reflective apply() that falls back to commit().
 */
package melrator.xzd.ihere.com.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import melrator.xzd.ihere.com.Application.MyApplication;

/**
 * APP中SharedPreferences数据存储工具
 */
public class SharedPrefsUtil {
	
	private static String openCounterKey="openCounter";

	public static void putPreference(String key, Object value) {
		SharedPreferences preferences = MyApplication.getAppInstance().getSharedPreferences("xzd_share_data", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type is stored as its toString text; a null value matches no branch and
            // throws NullPointerException here.
            editor.putString(key, value.toString());
        }
		// commit writes to disk synchronously; applyEditor then runs apply, or a second commit
		// when apply is unavailable.
		editor.commit();
		EditorApplyCompat.applyEditor(editor);
	}

	public static Object getPreference(String key, Object defaultObject) {
		SharedPreferences sharedPreferences = MyApplication.getAppInstance().getSharedPreferences("xzd_share_data", Context.MODE_PRIVATE);
		
		Object result=null;
		if (defaultObject instanceof String) {
			// If the key holds a value of a different type, the getter throws ClassCastException
			// rather than returning the default.
			result = sharedPreferences.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			result = sharedPreferences.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			result = sharedPreferences.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			result = sharedPreferences.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			result = sharedPreferences.getLong(key, (Long) defaultObject);
		} else {
			// A null default or an unsupported type returns null even when the key exists.
			result=null;
		}
		return result;
	}

    /**
     * 通过反射调用 apply()，不可用时退回 commit()
     */
    private static class EditorApplyCompat {
        /**
         * The lookup runs once, when the nested class is first initialized, and the result is
         * reused for every later call.
         */
        private static final Method applyMethod = findApplyMethod();
            
        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                // On an Editor without apply, getMethod throws NoSuchMethodException and null is
                // returned.
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                // fall through
            }
            return null;
        }
        
        public static void applyEditor(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // fall through
            } catch (IllegalAccessException e) {
                // fall through
            } catch (InvocationTargetException e) {
                // fall through
            }
            // Reached when apply was not found or its reflective call failed, so the change is
            // still written.
            editor.commit();
        }
    }
}
