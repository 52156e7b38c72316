package app.views;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;

/**
 * A loader that runs loadCursor() in the background and keeps the last cursor, like CursorLoader
 * but for any query. It is raw, so subclasses may override loadInBackground() returning Object.
 */
@SuppressWarnings("rawtypes")
public abstract class AsyncCursorLoader extends AsyncTaskLoader {
	private Cursor cursor;

	public AsyncCursorLoader(Context context) {
		super(context);
	}

	public abstract Cursor loadCursor();

	@Override
	public Object loadInBackground() {
		return loadCursor();
	}

	/**
	 * The cursor it replaces is closed once the new one is handed on.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void deliverResult(Object data) {
		Cursor newCursor = (Cursor) data;
		if (isReset()) {
			if (newCursor != null) {
				newCursor.close();
			}
			return;
		}
		Cursor oldCursor = cursor;
		cursor = newCursor;
		if (isStarted()) {
			super.deliverResult(newCursor);
		}
		if (oldCursor != null && oldCursor != newCursor && !oldCursor.isClosed()) {
			oldCursor.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			deliverResult(cursor);
		}
		if (takeContentChanged() || cursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Object data) {
		Cursor canceled = (Cursor) data;
		if (canceled != null && !canceled.isClosed()) {
			canceled.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		cursor = null;
	}
}
