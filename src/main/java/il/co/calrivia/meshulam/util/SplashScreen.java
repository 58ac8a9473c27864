/*
 * Shows a slideshow of attachment images in an ImageView, then tells a listener it has finished.
 * Each advance takes the head of the items list, loads its image from url plus media id, and
 * restarts a five-second timer whose finish advances again. Tapping the image advances early. When
 * the list is empty, the timer stops, taps are detached and onFinishedSplashing is called.
 * setImageView, setItems and setOnFinishedListener must all be called before the first advance.
 */
package il.co.calrivia.meshulam.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;

import il.co.calrivia.meshulam.config.AttachmentsResponse.Attachment;
import il.co.calrivia.meshulam.imageloader.ImageUtils;

import java.util.List;

public class SplashScreen {

    private CountDownTimer timer;
    private ImageView imageView;
    private OnFinishedListener listener;
    private List<Attachment> items;

    public interface OnFinishedListener{

        void onFinishedSplashing();

    }

    private void onImageClicked(View view){

        advance();

    }

    private void setupClickListener(){

        imageView.setOnClickListener(view -> onImageClicked(view));

    }

    private void startTimer(){

        // Cancelling first keeps a single timer running, so after a tap an older timer cannot skip
        // the next slide.
        cancelTimer();

        // The interval equals the total time, so only onFinish matters.
        timer = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                advance();

            }
        };
        timer.start();

    }

    private void cancelTimer(){

        Log.logWarning(timer+"");

        if (timer != null){
            timer.cancel();
            Log.logDebug(timer+"");
            timer = null;
        }

    }

    private void showNextItem(){

        Attachment attachment = takeNextItem();

        String url = attachment.getUrl() + attachment.getMediaId();

        Log.logDebug(url);

        ImageUtils.loadImage(url, imageView);

    }

    private Attachment takeNextItem(){

        Attachment currentItem = items.get(0);

        // Items are removed from the list passed to setItems itself, so the caller's list empties
        // as the show runs.
        items.remove(0);

        return currentItem;

    }

    public void advance(){

        // A null list ends the show at once, the same as an empty one.
        if (items != null && items.size() > 0) {

            showNextItem();
            startTimer();

        } else {
            cancelTimer();
            // A tap after the last slide finds no click listener, so the listener is called once.
            imageView.setOnClickListener(null);
            listener.onFinishedSplashing();
        }

    }

    public void setImageView(ImageView imageView){
        this.imageView = imageView;
        setupClickListener();
    }

    public void setOnFinishedListener(OnFinishedListener listener){
        this.listener = listener;
    }

    public void setItems(List<Attachment> items){
        this.items = items;
    }

}
