/*
 * Callback contract that reports overall progress and the start and end of each tagged item, with
 * its size and a result code.
 */
package app.core;

public interface CancelToken extends CancelCheck {
	/**
	 * Shared no-op instance: isValid returns false and every callback ignores its input.
	 */
	CancelToken NONE = new CancelToken() {
		public boolean isValid() {
			return false;
		}

		public void onProgress(long progress) {
		}

		public void onItemStart(String itemTag, long size) {
		}

		public void onItemDone(String tag, long size, int result) {
		}
	};

	public void onProgress(long progress);

	public void onItemStart(String tag, long size);

	public void onItemDone(String tag, long size, int error);

}
