// Stand-in for the host platform's class com.cyrarix.basic.io.TOutputStream: writes to two streams.
package com.cyrarix.basic.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes everything through to two streams at once, without buffering.
 */
public class TOutputStream extends OutputStream {

	private final OutputStream first;

	private final OutputStream second;

	public TOutputStream(OutputStream first, OutputStream second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public void write(int b) throws IOException {
		first.write(b);
		second.write(b);
	}

	@Override
	public void write(byte[] bytes, int offset, int length) throws IOException {
		first.write(bytes, offset, length);
		second.write(bytes, offset, length);
	}

	@Override
	public void flush() throws IOException {
		first.flush();
		second.flush();
	}

	@Override
	public void close() throws IOException {
		try {
			first.close();
		} finally {
			second.close();
		}
	}
}
