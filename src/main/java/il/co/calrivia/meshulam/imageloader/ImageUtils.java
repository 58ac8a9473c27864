/*
 * Static helpers that fetch pictures over HTTP, decode them with BitmapFactory, and convert
 * bitmaps to and from Base64 text. initialize must run first: it stores the application context
 * used by base64ToDrawable and the main-thread Handler that every async method posts to, so
 * calling those earlier fails on a null field. Each async method starts a fresh Thread for the
 * slow work and hands the result back through mainHandler, so views and listeners are only touched
 * on the main thread.
 */
package il.co.calrivia.meshulam.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.ImageView;

import com.simplify.ink.InkView;

import il.co.calrivia.meshulam.util.Counter;
import il.co.calrivia.meshulam.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures from URLs into image views and turns pictures into Base64 text and back.
 * Network and encoding work runs on a background thread; results are delivered on the main thread.
 */
public class ImageUtils {

    public interface Base64Listener {
        void onBase64Ready(String base64);
    }

    private static Context context;
    private static Handler mainHandler;

    public static void initialize(Context appContext) {
        // Keeps the application context rather than the caller's, so an Activity passed in is not
        // held by this static field.
        context = appContext.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void loadImage(String url, ImageView imageView) {
        loadImage(url, imageView, null);
    }

    /**
     * The counter, when given, is decremented once the load has finished, whether or not it worked.
     */
    public static void loadImage(final String url, final ImageView imageView, final Counter counter) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try {
                // Only IOException is caught: a bad URL, a failed read or an HTTP error status
                // leaves bitmap null and the view unchanged, and the counter is still decremented.
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Log.logWarning("image load failed: " + url + " " + e.getMessage());
            }
            // Copied into a final local so the posted lambda can capture it; bitmap itself is
            // reassigned and so is not effectively final.
            final Bitmap loaded = bitmap;
            // The view update and the counter decrement both run on the main thread, in that
            // order, so code waiting on the counter sees each image already set.
            mainHandler.post(() -> {
                if (loaded != null) {
                    imageView.setImageBitmap(loaded);
                }
                if (counter != null) {
                    counter.decrement();
                }
            });
        }).start();
    }

    /**
     * Returns null for null text.
     */
    public static Drawable base64ToDrawable(String base64) {
        if (base64 == null) {
            return null;
        }
        byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
        // If the bytes are not a picture, decodeByteArray yields null and a drawable wrapping no
        // bitmap is returned rather than null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * Decodes the picture, scales it down to fit maxWidth x maxHeight (when both are above 0) and
     * returns it as Base64 JPEG text, or null when the stream holds no picture.
     */
    public static String streamToBase64(InputStream stream, int maxWidth, int maxHeight) {
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        if (bitmap == null) {
            return null;
        }
        if (maxWidth > 0 && maxHeight > 0) {
            // The smaller ratio keeps the aspect ratio: a 4000x3000 picture with limits 1000x1000
            // gives min(0.25, 0.333) = 0.25, so 1000x750.
            float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
            // Only shrinks; a picture already inside the limits keeps its size. Math.max(1, …)
            // stops a very thin side from rounding to 0 pixels.
            if (scale < 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
            }
        }
        return toBase64(bitmap, Bitmap.CompressFormat.JPEG);
    }

    public static void streamToBase64Async(final InputStream stream, final Base64Listener listener) {
        new Thread(() -> {
            // Passing 0, 0 skips scaling, so the full-size picture is encoded.
            final String base64 = streamToBase64(stream, 0, 0);
            mainHandler.post(() -> listener.onBase64Ready(base64));
        }).start();
    }

    /**
     * The drawing is copied on the calling thread and encoded as Base64 PNG text in the background.
     */
    public static void inkViewToBase64Async(InkView inkView, final Base64Listener listener) {
        final Bitmap bitmap = inkView.getBitmap();
        new Thread(() -> {
            final String base64 = toBase64(bitmap, Bitmap.CompressFormat.PNG);
            mainHandler.post(() -> listener.onBase64Ready(base64));
        }).start();
    }

    private static String toBase64(Bitmap bitmap, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 90 affects JPEG only, since PNG is lossless and ignores it; NO_WRAP keeps the
        // Base64 text on one line with no line breaks.
        bitmap.compress(format, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
