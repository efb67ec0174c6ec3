/*
 * Writes one value to a named private SharedPreferences file, choosing the typed put from the
 * value's runtime class. It then saves through a helper that uses apply, a direct commit, or a
 * commit on a background thread, depending on the platform version. The helper is a lazily created
 * singleton that owns one HandlerThread.
 */
package videodownload.player.free.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PrefsWriter {

	
	
	public static void saveValue(Context context, String name, String key,
			Object value) {
		// A null value is ignored, and any stored entry stays unchanged.
		if (value == null) {
			return;
		}
		try {
			SharedPreferences.Editor editor = context.getSharedPreferences(
					name, android.content.Context.MODE_PRIVATE).edit();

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
				// Any other type is stored as its toString text, e.g. a Double 1.5 becomes the
				// string "1.5".
				editor.putString(key, value.toString());
			}

			// Android 5.0/5.1 上在后台线程中 commit，其它版本优先 apply
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP
					|| Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
				CompatEditor.getInstance().commitAsync(editor);
			} else {
				CompatEditor.getInstance().applyOrCommit(editor);
			}

		} catch (Exception e) {

		}
	}
	
	
	
	/**
	 * 
	 * Compatible with old API below GINGERBREAD
	 * 
	 */
	private static class CompatEditor {
		private Handler handler;
		private static volatile CompatEditor instance;
		/**
		 * Looked up once when the class loads; it is null where Editor has no apply method.
		 */
		private static final Method applyMethod = findApplyMethod();

		private CompatEditor() {
			// This thread lives for the rest of the process and runs every commitAsync task in the
			// order posted.
			HandlerThread handlerThread = new HandlerThread(
					"SharedPref Compat Thread");
			handlerThread.start();
			handler = new Handler(handlerThread.getLooper());
		}

		public static CompatEditor getInstance() {
			// Double-checked locking: the volatile field ensures another thread sees a fully built
			// instance.
			if (instance == null) {
				synchronized (CompatEditor.class) {
					if (instance == null) {
						instance = new CompatEditor();
					}
				}
			}
			return instance;
		}

		private static Method findApplyMethod() {
			try {
				return Editor.class.getMethod("apply");
			} catch (NoSuchMethodException e) {
				return null;
			}
		}

		public void applyOrCommit(Editor editor) {
			boolean applied = false;
			try {
				if (null != applyMethod) {
					applyMethod.invoke(editor);
					applied = true;
				}
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			// Falls back to a synchronous commit when apply is missing or the reflective call
			// fails.
			if (!applied) {
				editor.commit();
			}
		}

		public void commitAsync(final Editor editor) {
			// Returns at once; the commit runs later on the handler thread and its result is not
			// reported.
			handler.post(new Runnable() {
				@Override
				public void run() {
					editor.commit();
				}
			});
		}
	}

}
