/*
 * Measures the size of written output without storing it, with the total read through the
 * package-private getCount.
 */
package encoding;

import java.io.OutputStream;

// Discards everything written and only counts the bytes.
final class ByteCountingStream extends OutputStream {
    private long count = 0;

    @Override
    public void write(int b) {
        this.count += 1;
    }

    @Override
    public void write(byte[] b) {
        this.count += b.length;
    }

    @Override
    public void write(byte[] b, int off, int len) {
        // The off + len < 0 test catches int overflow: off=1, len=Integer.MAX_VALUE wraps to a
        // negative sum that would pass the > b.length test.
        if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
            throw new IndexOutOfBoundsException();
        }

        this.count += len;
    }

    long getCount() {
        return this.count;
    }
}
