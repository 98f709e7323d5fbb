/*
 * Reads big-endian 32-bit integers in sequence from a byte array, moving a cursor forward four
 * bytes on each read.
 */
package cylenia;

final class ByteReader {
	private byte[] data;
	private int position;

	public ByteReader(byte[] data) {
		this.data = data;
		this.position = 0;
	}

	public final int readInt() {
		return this.data[(this.position++)] << 24 | (this.data[(this.position++)] & 0xFF) << 16 | (this.data[(this.position++)] & 0xFF) << 8
		  | (this.data[(this.position++)] & 0xFF);
	}
}
