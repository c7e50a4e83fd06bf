// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the registered callbacks by request code and turns a result that comes back to
 * onActivityResult into a call on the matching one.
 */
public class CallbackManager {
	/** Extra of a result intent holding an error message; its presence means onError. */
	public static final String EXTRA_ERROR = "error";

	/** Makes the success value of one kind of request from the result's data (may be null). */
	public interface ResultReader<T> {
		T read(Intent data);
	}

	private final Map<Integer, Entry<?>> entries = new HashMap<>();

	/** Keeps callback under requestCode, replacing any earlier one. */
	public <T> void register(int requestCode, FacebookCallback<T> callback,
			ResultReader<T> reader) {
		entries.put(requestCode, new Entry<T>(callback, reader));
	}

	/**
	 * An "error" extra calls onError, else RESULT_OK calls onSuccess, else onCancel.
	 * Returns false when nothing is registered under requestCode.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		Entry<?> entry = entries.get(requestCode);
		if (entry == null) {
			return false;
		}
		entry.deliver(resultCode, data);
		return true;
	}

	/** Creates callback managers. */
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	/** A callback with the reader of its success value. */
	private static class Entry<T> {
		private final FacebookCallback<T> callback;
		private final ResultReader<T> reader;

		Entry(FacebookCallback<T> callback, ResultReader<T> reader) {
			this.callback = callback;
			this.reader = reader;
		}

		void deliver(int resultCode, Intent data) {
			String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
			if (error != null) {
				callback.onError(new FacebookException(error));
			} else if (resultCode == Activity.RESULT_OK) {
				callback.onSuccess(reader.read(data));
			} else {
				callback.onCancel();
			}
		}
	}
}
