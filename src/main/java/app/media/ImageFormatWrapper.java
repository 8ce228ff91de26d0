/*
 * Chooses one c0_2 delegate in the constructor from the format code, then forwards g, c, e and d
 * to it with the same arguments and returns its results. In every method, both switch branches
 * make the same call, so the format code affects only which delegate is built. a() reads the
 * format and does nothing else.
 */
package app.media;

import o.t_2;
import p0.c0_2;
import p0.n_2;
import p0.o_2;
import p0.p_2;

// Extractor for single-sample image files: format 1 reads BMP, any other format PNG.
public final class ImageFormatWrapper implements n_2 {

    public final int format;
    /**
     * Set once in the constructor, and the only object that any forwarded call reaches.
     */
    public final c0_2 delegate;

    public ImageFormatWrapper(int format) {
        this.format = format;
        // Arguments: leading file signature bytes, signature length, container MIME type.
        switch (format) {
            case 1:
                this.delegate = new c0_2(16973, 2, "image/bmp");
                break;
            // Every format other than 1, including 0, gets the PNG delegate.
            default:
                this.delegate = new c0_2(0x8950, 2, "image/png");
                break;
        }
    }

    private void noOpHookOne() {
    }

    private void noOpHookTwo() {
    }

    @Override
    public final boolean g(o_2 input) {
        switch (format) {
            case 0:
                return delegate.g(input);
            default:
                return delegate.g(input);
        }
    }

    @Override
    public final void c(p_2 output) {
        switch (format) {
            case 0:
                delegate.c(output);
                return;
            default:
                delegate.c(output);
                return;
        }
    }

    @Override
    public final int e(o_2 input, t_2 output) {
        switch (format) {
            case 0:
                return delegate.e(input, output);
            default:
                return delegate.e(input, output);
        }
    }

    @Override
    public final void d(long position, long timeUs) {
        switch (format) {
            case 0:
                delegate.d(position, timeUs);
                return;
            default:
                delegate.d(position, timeUs);
                return;
        }
    }

    @Override
    public final void a() {
        int capturedFormat = format;
    }

}
