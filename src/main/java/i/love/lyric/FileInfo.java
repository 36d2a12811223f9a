/*
 * Stores four values under the fixed string keys file_img, file_name, file_guishu and file_size,
 * each in its own field; put silently ignores any other key.
 */
package i.love.lyric;

public class FileInfo<K, V> {
	private V file_img, file_name, file_guishu, file_size;

	public void put(K key, V value) {
		if (key.equals("file_img")) {
			this.file_img = value;
		} else if (key.equals("file_name")) {
			this.file_name = value;
		} else if (key.equals("file_guishu")) {
			this.file_guishu = value;
		} else if (key.equals("file_size")) {
			this.file_size = value;
		}
	}

	/**
	 * Returns null for an unknown key or a key never put; a null key throws NullPointerException
	 * at the first equals.
	 */
	public V get(K key) {
		V strValue = null;
		if (key.equals("file_img")) {
			strValue = file_img;
		} else if (key.equals("file_name")) {
			strValue = file_name;
		} else if (key.equals("file_guishu")) {
			strValue = file_guishu;
		} else if (key.equals("file_size")) {
			strValue = file_size;
		}
		return strValue;
	}
}
