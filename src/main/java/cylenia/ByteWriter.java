/*
 * Collects big-endian 32-bit integers in a growable byte buffer and hands back a copy trimmed to
 * the bytes actually written.
 */
package cylenia;

final class ByteWriter {
	/**
	 * A starting capacity of 12 holds exactly three ints; the constructor argument is not used.
	 */
	private byte[] buffer = new byte[12];
	private int size = 0;

	public ByteWriter(int initialSize) {}

	public final void writeInt(int v) {
		int b0 = v >>> 24;
		int b1 = v >> 16 & 0xFF;
		int b2 = v >> 8 & 0xFF;
		int b3 = v & 0xFF;
		writeByte((byte) b0);
		writeByte((byte) b1);
		writeByte((byte) b2);
		writeByte((byte) b3);
	}

	private void writeByte(byte b) {
		if (this.size >= this.buffer.length) {
			byte[] tmp = this.buffer;
			// The buffer grows by one byte at a time, and all existing bytes are copied on each
			// growth.
			this.buffer = new byte[tmp.length + 1];

			for (int i = 0; i < tmp.length; i++)
				this.buffer[i] = tmp[i];
		}
		this.buffer[this.size++] = b;
	}

	public final byte[] toByteArray() {
		byte[] array = new byte[this.size];
        for (int i = 0; i < array.length; i++)
			array[i] = this.buffer[i];
		return array;
	}
}
